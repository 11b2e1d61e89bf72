// Stand-in for the support library's AppCompatActivity under its short name: the same class.
package android.support.v7.a;

import android.support.v7.app.AppCompatActivity;

public class f extends AppCompatActivity {
}
