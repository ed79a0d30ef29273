/*
 * Checks that WeighingVoice.announce builds its spoken text from the product as chosen by the
 * WeighingSettings.voiceFields bits, and exposes it through VoiceState.getText. Turning
 * voiceBroadcastGoods off or calling cancel leaves null text. The settings and currency symbol are
 * static, so each test restores them in finally.
 */
package app.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

import app.weighing.WeighingSettings;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;
import config.CurrencyConfig;

@RunWith(RobolectricTestRunner.class)
public class WeighingVoiceTest {

    @Test
    public void theFieldBitsChooseWhatIsAnnouncedAndVoiceOffSilencesIt() {
        Context context = RuntimeEnvironment.getApplication();
        SdkProduct sdkProduct = new SdkProduct(7);
        sdkProduct.setName("melon");
        sdkProduct.setSellPrice(new BigDecimal("2"));
        // Price 2 and weight 1.5 give a total of 3.
        Product product = new Product(sdkProduct, new BigDecimal("1.5"));
        String symbol = CurrencyConfig.symbol;
        try {
            // Bit 1 alone announces only the name.
            WeighingSettings.voiceFields = 1;
            WeighingVoice.INSTANCE.announce(context, product);
            assertEquals("melon", VoiceState.INSTANCE.getText());

            // All four bits add the total (2 × 1.5 = 3.00), the unit price to two decimals and the
            // weight to three, with the ¥ symbol spoken as yuan.
            WeighingSettings.voiceFields = 0b1111;
            CurrencyConfig.symbol = "¥";
            WeighingVoice.INSTANCE.announce(context, product);
            assertEquals("melon total 3.00 yuan unit price 2.00 yuan per kilogram weight 1.500 kilogram", VoiceState.INSTANCE.getText());

            // With voice off, announce leaves no text even though every field bit is set.
            WeighingSettings.voiceBroadcastGoods = false;
            WeighingVoice.INSTANCE.announce(context, product);
            assertNull(VoiceState.INSTANCE.getText());
        } finally {
            // release and the saved values are restored even when an assertion fails.
            WeighingVoice.INSTANCE.release();
            WeighingSettings.voiceBroadcastGoods = true;
            WeighingSettings.voiceFields = 1;
            CurrencyConfig.symbol = symbol;
        }
    }

    @Test
    public void cancellingTheAnnouncementLeavesNoText() {
        Context context = RuntimeEnvironment.getApplication();
        SdkProduct sdkProduct = new SdkProduct(7);
        sdkProduct.setName("melon");
        // This product has no sell price set; only the name bit is used, so none is needed.
        Product product = new Product(sdkProduct, new BigDecimal("1.5"));
        try {
            WeighingSettings.voiceFields = 1;
            WeighingVoice.INSTANCE.announce(context, product);
            assertEquals("melon", VoiceState.INSTANCE.getText());

            WeighingVoice.INSTANCE.cancel();
            assertNull(VoiceState.INSTANCE.getText());
        } finally {
            WeighingVoice.INSTANCE.release();
            VoiceState.INSTANCE.reset();
            WeighingSettings.voiceFields = 1;
        }
    }
}
