package cn.valririo.www.hostclient.objects.print;

/** Element filter of product lists whose lines may belong to a set menu (package): named by @TemplateList. */
public final class PackageElementFilter {
}
