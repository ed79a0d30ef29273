package cn.valririo.www.hostclient.objects.print

/** A print model that holds product lines (a template's product list reads them). */
interface ProductPrintContainer {
    val productPrintList: List<ProductPrintWrapper>
    val productUids: List<Long>?
}
