// Stand-in for the range seek bar library's listener (Jay-Goo RangeSeekBar's OnRangeChangedListener).
package unnamed;

public interface RangeChangedListener {
    void onRangeChanged(SeekRangeView view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(SeekRangeView view, boolean isLeft);

    void onStopTrackingTouch(SeekRangeView view, boolean isLeft);
}
