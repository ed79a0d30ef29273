package rfid;

import java.util.HashSet;
import java.util.Set;

import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import uhf.UhfReader;

/**
 * The identification box's UHF reader (the module at the device path its setting names): each tag read once while
 * reading reaches the screens as an RFID input event (type 9) carrying the tag's product binding.
 */
public class UhfRfidReader implements RfidReader {

    private final UhfReader reader;
    private final Set<String> tags = new HashSet<>();

    public UhfRfidReader(String path) {
        reader = new UhfReader(path, this::onTag);
        reader.open();
    }

    private void onTag(String data) {
        synchronized (tags) {
            if (!tags.add(data)) {
                return;
            }
        }
        InputEvent event = new InputEvent();
        event.setType(9);
        event.setData(data);
        BusProvider.getInstance().post(event);
    }

    @Override
    public boolean isConnected() {
        return reader.isOpen();
    }

    @Override
    public boolean isOpen() {
        return reader.isOpen();
    }

    @Override
    public boolean isReading() {
        return reader.isInventory();
    }

    @Override
    public void startReading() {
        reader.startInventory();
    }

    @Override
    public void stopReading() {
        reader.stopInventory();
    }

    @Override
    public void clearTags() {
        synchronized (tags) {
            tags.clear();
        }
    }

    @Override
    public void close() {
        reader.close();
    }
}
