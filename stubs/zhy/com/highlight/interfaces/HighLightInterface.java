// Stand-in for the zhy HighLight guide library's callback interfaces.
package zhy.com.highlight.interfaces;

public interface HighLightInterface {
    interface OnLayoutCallback {
        void onLayouted();
    }
}
