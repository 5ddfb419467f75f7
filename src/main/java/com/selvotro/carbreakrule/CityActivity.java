/*
 * Shows provinces and their cities fetched from Httptool, and returns the city the user taps to
 * the activity that started this one. GetcityTask loads provincelist in the background behind a
 * progress dialog that cannot be cancelled. Only on a non-empty result does it attach Eadapter,
 * which reads groups and children straight from provincelist. A child tap sends the City back as
 * the "city" extra with result code CareditActivity.SUCCESS and closes the screen.
 */
package com.selvotro.carbreakrule;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selvotro.carbreakrule.model.City;
import com.selvotro.carbreakrule.model.Province;
import com.selvotro.carbreakrule.tool.Httptool;

import java.util.List;

public class CityActivity extends Activity {
    ExpandableListView elistview;
    List<Province> provincelist;
    ProgressDialog pd;
    ImageButton back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city);
        initlayout();
        new GetcityTask().execute();
    }

    private void initlayout() {
        elistview = (ExpandableListView) findViewById(R.id.citylist);
        // The default group indicator is removed because getGroupView draws its own cityitem_jt
        // arrow from isExpanded.
        elistview.setGroupIndicator(null);
        elistview.setDivider(null);
        elistview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // groupPosition and childPosition index provincelist and each province's list
                // directly, the same way Eadapter builds the rows.
                City city = provincelist.get(groupPosition).list
                        .get(childPosition);
                Intent intent = new Intent();
                intent.putExtra("city", city);
                setResult(CareditActivity.SUCCESS, intent);
                finish();
                return false;
            }
        });
        back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CityActivity.this.finish();
            }
        });
    }

    class GetcityTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(CityActivity.this);
            pd.setTitle("提示");
            pd.setMessage("正在获取数据...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                provincelist = Httptool.getCity();
            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pd.dismiss();
            // Both null and an empty list show the failure toast, and the list then stays without
            // an adapter.
            if (provincelist == null || provincelist.size() == 0) {
                Toast.makeText(CityActivity.this, "获取数据失败", Toast.LENGTH_SHORT)
                        .show();
            } else {
                elistview.setAdapter(new Eadapter());
            }

        }

    }

    class Eadapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return provincelist.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return provincelist.get(groupPosition).list.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return provincelist.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return provincelist.get(groupPosition).list.get(childPosition);
        }

        /**
         * Ids are plain positions and hasStableIds returns false, so the list does not rely on ids
         * staying the same across data changes.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and convertView is not reused.
            convertView = getLayoutInflater().inflate(R.layout.cityitem, null);
            TextView cityname = (TextView) convertView
                    .findViewById(R.id.cityitem_name);
            ImageButton bt = (ImageButton) convertView
                    .findViewById(R.id.cityitem_jt);
            if (isExpanded) {
                bt.setBackgroundResource(R.drawable.item_xia);
            } else {
                bt.setBackgroundResource(R.drawable.item_you);
            }
            cityname.setText(provincelist.get(groupPosition).name);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            convertView = getLayoutInflater().inflate(R.layout.cityitem2, null);
            TextView cityname = (TextView) convertView
                    .findViewById(R.id.cityitem_name);
            cityname.setText(provincelist.get(groupPosition).list.get(
                    childPosition).name);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
