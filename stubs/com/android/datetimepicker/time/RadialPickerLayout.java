// Stand-in for the date and time picker library whose package is com.android.datetimepicker: no
// registry here serves it. The app only names this type, as the first argument of onTimeSet.
package com.android.datetimepicker.time;

public class RadialPickerLayout {
}
