package elvora.com.cracknel.custom.other;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;

/**
 * Date picker listener that hands the picked day on as epoch millis (local midnight).
 */
public abstract class OnDateSetListenerMillis implements DatePickerDialog.OnDateSetListener {

    protected abstract void onDateSet(DatePickerDialog view, long millis);

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, monthOfYear, dayOfMonth);
        onDateSet(view, calendar.getTimeInMillis());
    }
}
