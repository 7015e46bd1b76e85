/*
 * Shows the cells of one prize terminal passed in the "terminal" extra. onCreate sets the title to
 * the terminal's install place, switches the grid to prize mode and requests the cell data. The
 * request's callback reorders the returned cells into display order before handing them to the
 * grid. The extra must be present, because its fields are read right away.
 */
package com.evtator.smartcampus.prizeMana.prizeMana;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.smartcampus.prizeMana.BasePrizeActivity;
import com.evtator.smartcampus.prizeMana.PrizeGridBean;
import com.evtator.smartcampus.prizeMana.PrizeGridView;
import com.evtator.smartcampus.prizeMana.bean.PrizeTerminalBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 奖品管理：所选兑奖柜("terminal")每个柜格的状态和放着的奖品
 */
public class PrizeManageActivity extends BasePrizeActivity {

	private PrizeGridView prizeGridView;
	private PrizeTerminalBean mTerminalBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prize_manage_layout);
		mTerminalBean = (PrizeTerminalBean) getIntent().getSerializableExtra("terminal");

		ImageView backImv = (ImageView) findViewById(R.id.back_btn);
		backImv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView titleView = (TextView) findViewById(R.id.title_view);
		titleView.setText(mTerminalBean.installplace);
		prizeGridView = (PrizeGridView) findViewById(R.id.prize_grid_view);
		prizeGridView.setType(PrizeGridView.TYPE_PRIZE);
		prizeGridView.setActivity(this);
		getGridData();
	}

	private void getGridData() {
		showProgressDialog();
		Net.instance().getJson(getPrizeCellUrl(mTerminalBean.terminalid), new Net.JsonListener() {
			@Override
			public void onSuccess(JSONObject json) {
				hideProgressDialog();
				List<PrizeGridBean> prizeGridDatas = new ArrayList<PrizeGridBean>();
				JSONArray datas = json.optJSONArray("datas");
				// 四个箱子各九格，按行交错排成A1 B1 C1 D1 A2 ...，每个箱子占一列
				for (int row = 0; datas != null && row < 9; row++) {
					for (int box = 0; box < 4; box++) {
						if (box * 9 + row < datas.length()) {
							prizeGridDatas.add(new PrizeGridBean(datas.optJSONObject(box * 9 + row)));
						}
					}
				}
				// 带类型的adapter显示柜格里奖品的图片
				prizeGridView.setData(prizeGridDatas, 1);
			}

			@Override
			public void onError(String errmsg) {
				hideProgressDialog();
				reportToast(errmsg);
			}
		});
	}
}
