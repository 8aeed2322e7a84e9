package co.prilevia.secco.renamemyfiles;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainScreenTest extends AppTestCase {

    @Test
    public void startShowsRulesWithTheirCounts() throws Exception {
        folder("DCIM", "IMG_1.jpg", "IMG_2.jpg", "note.txt");
        saveRule("Photos", "DCIM", "IMG_", "photo_");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.rule_list);
        AppHost.waitFor(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            View row = list.getChildAt(0);
            return row != null && "2".equals(((TextView) row.findViewById(R.id.element_rule_number_files_matching)).getText().toString());
        });
        View row = list.getChildAt(0);
        assertEquals("Photos", ((TextView) row.findViewById(R.id.element_rule_name)).getText().toString());
        assertEquals("3", ((TextView) row.findViewById(R.id.element_rule_number_files_total)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.element_rule_folder_does_not_exist).getVisibility());
    }
}
