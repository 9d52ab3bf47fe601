package com.belmera.afterdrivingdriver.XutilsNetWork.model;

/**
 * A successful reply posted on the EventBus: code, the requester's tag and the raw reply text
 * (for a download, the file path or the progress text; loading is true once it is finished).
 */
public class CommonBeanModel {

    private int code;

    /**
     * Lets a subscriber pick out replies to its own request among everything posted on the bus.
     */
    private String tag;

    /**
     * Unparsed text; the model classes' parseJSON methods turn it into objects.
     */
    private String bean;

    private boolean loading;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getBean() {
        return bean;
    }

    public void setBean(String bean) {
        this.bean = bean;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
