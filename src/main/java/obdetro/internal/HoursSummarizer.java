/*
 * Adds up the durations of every H:MM-H:MM range found in free text and returns the total in
 * hours. Each range is measured by offsetting two copies of one instant, and a range that ends
 * before it starts is read as crossing midnight.
 */
package obdetro.internal;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HoursSummarizer {

    public static float getSumHours(String expr) {
        // Matches e.g. "9:30 - 12:00"; spaces around the dash are optional and minutes need two
        // digits.
        Matcher m = Pattern.compile("(\\d{1,2}):(\\d{2})\\s*-\\s*(\\d{1,2}):(\\d{2})").matcher(expr);
        float sum = 0f;
        Calendar calNow = Calendar.getInstance();// NOSONAR
        while (m.find()) {
            // Both ends are offsets from the same instant, so only their difference matters.
            Calendar calFrom = (Calendar) calNow.clone();
            Calendar calTo = (Calendar) calNow.clone();
            calFrom.add(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(1)));
            calFrom.add(Calendar.MINUTE, Integer.parseInt(m.group(2)));
            calTo.add(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(3)));
            calTo.add(Calendar.MINUTE, Integer.parseInt(m.group(4)));

            // Example: 22:00-1:30 makes the end earlier, so it moves a day ahead, giving 3.5
            // hours.
            if (calTo.before(calFrom)) {
                // we crossed the midnight
                calTo.add(Calendar.DATE, 1);
            }

            long diffMillis = calTo.getTimeInMillis() - calFrom.getTimeInMillis();
            float diff = toHours(diffMillis);
            // Equal ends, e.g. 9:00-9:00, give zero and abort the whole sum with an exception.
            if (diff <= 0f) {
                throw error("Ups, something gone wrong, non-positive time=" + diff + " extracted from=" + m.group());
            }

            sum += diff;
        }
        return sum;
    }

    private static float toHours(long millis) {
        // Example: 5,400,000 ms becomes 1.5 hours.
        return millis / 1000f / 60f / 60f;
    }

    private static RuntimeException error(String msg) {
	    return new RuntimeException(msg);
	}

}
