/*
 * Carries an app update notice: the download URL, news text, title, OK button text, a flag for
 * updating without confirmation, and a quiet value kept as text.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkVersion implements Serializable {
    private String url;
    private String news;
    private String title;
    /**
     * A primitive boolean, so it stays false until setIsUpdateWithoutConfirmation is called.
     */
    private boolean isUpdateWithoutConfirmation;
    private String quiet;
    private String okBtnTv;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setNews(String news) {
        this.news = news;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The setter name keeps the field's is prefix rather than the usual
     * setUpdateWithoutConfirmation form.
     */
    public void setIsUpdateWithoutConfirmation(boolean isUpdateWithoutConfirmation) {
        this.isUpdateWithoutConfirmation = isUpdateWithoutConfirmation;
    }

    public void setQuiet(String quiet) {
        this.quiet = quiet;
    }

    public void setOkBtnTv(String okBtnTv) {
        this.okBtnTv = okBtnTv;
    }

    public String getUrl() {
        return url;
    }

    public String getNews() {
        return news;
    }

    public String getTitle() {
        return title;
    }

    public String getOkBtnTv() {
        return okBtnTv;
    }
}
