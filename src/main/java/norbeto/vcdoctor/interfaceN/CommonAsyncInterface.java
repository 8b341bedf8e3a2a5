package norbeto.vcdoctor.interfaceN;

public interface CommonAsyncInterface {

    /**
     * The flag lets one implementer tell a list-item fetch apart from other requests sharing this
     * callback.
     */
    void onFinish(boolean isListItemFetch, String result);
}
