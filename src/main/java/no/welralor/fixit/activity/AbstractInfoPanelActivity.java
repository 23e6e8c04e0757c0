package no.welralor.fixit.activity;

import android.os.Bundle;
import android.widget.TextView;

import no.welralor.fixit.R;

/**
 * Full-screen info panel: an optional image (R.id.image, hidden until a subclass shows it), a
 * header and a body text in a scroll view (R.id.scrollview).
 */
public abstract class AbstractInfoPanelActivity extends FixITCoreActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_panel);
	}

	public void setHeader(String header) {
		((TextView) findViewById(R.id.info_panel_header)).setText(header);
	}

	public void setBody(String body) {
		((TextView) findViewById(R.id.info_panel_body)).setText(body);
	}
}
