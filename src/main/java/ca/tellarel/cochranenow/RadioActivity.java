package ca.tellarel.cochranenow;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Screen opened by the bottom bar's Radio tab. Nothing in this screen's code says what it shows,
 * so it only opens.
 */
public class RadioActivity extends AppCompatActivity {
}
