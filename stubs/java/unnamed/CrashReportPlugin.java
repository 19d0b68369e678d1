// Stand-in for a view-inflater plugin of the skin library (Android-skin-support's SkinAppCompatViewInflater), which
// the app registers with ThemeManager. Views are not re-skinned automatically here: screens re-read SkinResources
// in their SkinObserver.
package unnamed;

public class CrashReportPlugin {
}
