/*
 * Works out the vertical coordinate for a layout element. A position string of `"top"` or
 * `"bottom"` is trimmed and matched without regard to case. These two values anchor the element to
 * a line `gap` below `frontY`, plus a fixed offset, minus the zone height. Any other value,
 * including null, stacks the element `prevHeight` below `frontY`.
 */
package cn.valririo.www.hardware.printer;

final class LayoutPosition {

    private final float frontY;
    private final float topY;
    private final float topOffset;
    private final float bottomOffset;

    LayoutPosition(float frontY, float gap, float topOffset, float bottomOffset) {
        this.frontY = frontY;
        this.topY = frontY - gap;
        this.topOffset = topOffset;
        this.bottomOffset = bottomOffset;
    }

    float resolve(String positionStr, float prevHeight, float topZoneHeight, float bottomZoneHeight) {
        if (positionStr != null) {
            String position = positionStr.trim();
            if ("top".equalsIgnoreCase(position)) {
                // Example: with `frontY` 100, `gap` 10, `topOffset` 5 and `topZoneHeight` 20, the
                // result is 90 + 5 − 20 = 75.
                return topY + topOffset - topZoneHeight;
            }
            if ("bottom".equalsIgnoreCase(position)) {
                return topY + bottomOffset - bottomZoneHeight;
            }
        }
        return frontY - prevHeight;
    }
}
