/*
 * Chooses a new converter for a given scale type and data type; callers receive null when the pair
 * matches no branch.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.transfer;

import android.util.Log;

public class ConverterFactory {

    public static BeanConverter<? extends DataBean> create(ScaleTypeEnum scaleType, DataTypeEnum dataType) {

        // BPRO and BCOM share the same converters; a data type other than PLU, ACC or ACCS falls
        // through to the null return.
        if (ScaleTypeEnum.BPRO == scaleType
                ||ScaleTypeEnum.BCOM == scaleType
                )  {
            if (DataTypeEnum.PLU == dataType) {
                return new PluBproConverter();
            } else if (DataTypeEnum.ACC == dataType) {
                Log.e("ConverterFactory","22222222222222222222222222222222222222222");
                return new AccBproConverter();
            } else if (DataTypeEnum.ACCS == dataType) {
                Log.e("ConverterFactory","6666666666666666666666666666666666666666");
                return new AccxBproConverter();
            }
        } else if (ScaleTypeEnum.RL00 == scaleType) {
            if (DataTypeEnum.PLU == dataType) {
                return new PluRl00Converter();
            } else if (DataTypeEnum.ACC == dataType) {
                Log.e("ConverterFactory","11111111111111111111111111111");
                return new AccRl00Converter();
            } else {
                Log.e("ConverterFactory","33333333333333333333333333333");
                return  new AccxRl00Converter();
            }
        } else if (ScaleTypeEnum.HH00 == scaleType) {
            if (DataTypeEnum.PLU == dataType) {
                return new PluHhConverter();
            } else if (DataTypeEnum.ACC == dataType) {
                return new AccHhConverter();
            }
        }
        Log.e("ConverterFactory","4444444444444444444444444444444444444");
        return null;
    }
}
