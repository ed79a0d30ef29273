/*
 * Keeps the pack and unpack requests of case products in table caseProductRequest through
 * RowTable's row mapping, with one shared instance created lazily by getInstance().
 */
package app.db;

import cn.valririo.www.mo.SdkCaseProductRequest;

/** Case pack/unpack requests made at checkout, kept for upload. */
public class CaseProductRequestDao extends RowTable<SdkCaseProductRequest> {

    private static CaseProductRequestDao instance;

    private CaseProductRequestDao() {
        super("caseProductRequest", SdkCaseProductRequest.class, "caseItemProductUid BIGINT(19)", "caseProductItemRuleUId BIGINT(19)", "operateType TEXT", "createTime TEXT", "data TEXT");
    }

    public static synchronized CaseProductRequestDao getInstance() {
        if (instance == null) {
            instance = new CaseProductRequestDao();
        }
        return instance;
    }
}
