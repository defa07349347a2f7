/*
 * Shows only a text view reading Payment Issue; the tests open it from the funds screen's issue
 * controls and check only the started class.
 */
package in.games.teer;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class Payment_Isuue extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText("Payment Issue");
        setContentView(title);
    }
}
