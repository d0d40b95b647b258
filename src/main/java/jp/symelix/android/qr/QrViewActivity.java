/*
 * Shows one of the QR texts passed in the "qr_text_array" extra at a time. A QrCodeView starts
 * with the first text. A spinner, whose entries come from a string resource, picks which text is
 * drawn through SpinnerSelectListener.
 */
package jp.symelix.android.qr;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import jp.symelix.android.R;

public class QrViewActivity extends Activity {
	
    String[] qrTexts;
	
	QrCodeView qrCodeView;
	private Spinner spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	// The array must be non-empty because element 0 is drawn below. Each spinner position
    	// indexes it, so the array needs at least as many texts as the resource has entries.
    	qrTexts = this.getIntent().getStringArrayExtra("qr_text_array");

        // Must precede setContentView for the title bar to be removed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.qr_view);

        spinner = (Spinner)this.findViewById(R.id.qrViewSpinner);

        
        qrCodeView = new QrCodeView(this, this, qrTexts[0]);
        
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
        		this,
        		android.R.layout.simple_spinner_item,
        		getResources().getStringArray(R.array.qr_spinner_entries));
        
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setPrompt("送付先を選択");
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new SpinnerSelectListener(this));
        
        LinearLayout linearLayout = (LinearLayout)this.findViewById(R.id.qrViewLinearLayout);
        // The view is added in code because its constructor takes the activity and the initial
        // text, which layout inflation does not pass.
        linearLayout.addView(qrCodeView);
    }

}
