// Stand-in for the bottom-bar library's tab filter (a hook of the modified roughike BottomBar the app used):
// given the tabs read from the xml, returns the tabs to show.
package unnamed;

import java.util.List;

public interface TabFilter {
    List<ScreenSize> filter(List<ScreenSize> tabs);
}
