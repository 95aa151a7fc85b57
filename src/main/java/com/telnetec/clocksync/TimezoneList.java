package com.telnetec.clocksync;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Timezone picker: lists res/raw/timezonelist.txt in its order and hands the tapped row's number
 * back to MainActivity as "timezoneNum".
 */
public class TimezoneList extends Activity implements AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<String> rows = new ArrayList<String>();
		for (String[] timezone : new CustomTimezone().getListOfTimezone()) {
			// rows past the file's end stay empty
			if (timezone[0] != null)
				rows.add(timezone[0] + ", " + timezone[2] + " (" + timezone[1] + ")");
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.timezonecell, rows));
		list.setOnItemClickListener(this);
		setContentView(list);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		data.putExtra("timezoneNum", position);
		setResult(RESULT_OK, data);
		finish();
	}
}
