package deposit;

import java.math.BigDecimal;
import java.util.List;

import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCustomer;

/** In deposit mode the goods taken are paid as the member's deposit: their whole amount. */
public class DepositCalculator {

    public static BigDecimal calculate(SdkCustomer customer, List<Product> products) {
        BigDecimal deposit = BigDecimal.ZERO;
        for (Product product : products) {
            if (product.getAmount() != null) {
                deposit = deposit.add(product.getAmount());
            }
        }
        return deposit;
    }
}
