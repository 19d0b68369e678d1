// Stand-in for the bottom-bar library's listener (roughike BottomBar's OnTabSelectListener).
package unnamed;

public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
