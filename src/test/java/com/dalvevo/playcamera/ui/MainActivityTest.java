package com.dalvevo.playcamera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import com.dalvevo.playcamera.Pictures;
import com.dalvevo.playcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startListsThePngPicturesAndCopiesTheLogo() throws Exception {
		Pictures.write("a.png", 40, 30, Color.RED);
		Pictures.write("b.png", 60, 80, Color.GREEN);
		Pictures.write("c.jpg", 40, 30, Color.BLUE);

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		GridView grid = activity.findViewById(R.id.pic_scan_list);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.emptyview_lay).getVisibility());
		assertTrue(activity.findViewById(R.id.head_bar).isShown());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "FrontBacklogo.png").length() > 0);
	}

	@Test
	public void startWithNoPicturesShowsTheEmptyView() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals(0, ((GridView) activity.findViewById(R.id.pic_scan_list)).getAdapter().getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyview_lay).getVisibility());
	}
}
