/*
 * Edits one saved car that arrives as the serialized "car" extra, along with its "position" in
 * Myapp.carlist. onCreate builds a City from the car's own city fields, and initlayout fills the
 * form from the car. The city type ("1" to "4") decides which of the fadongjihao and shibiedaima
 * rows are shown. Picking a city or a cityjianxie value starts a child activity, and
 * onActivityResult uses its result to replace countcity or the cityjianxie text. Tapping wancheng
 * builds a new Car from the form, puts it into Myapp.carlist at the same position and into CarDao,
 * and returns SUCCESS to the caller.
 */
package com.selvotro.carbreakrule;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvotro.carbreakrule.dao.CarDao;
import com.selvotro.carbreakrule.model.Car;
import com.selvotro.carbreakrule.model.City;

public class CareditActivity extends Activity implements View.OnClickListener {
    RelativeLayout cityname_parent;
    RelativeLayout fadongjihao_parent;
    RelativeLayout shibiedaima_parent;
    RelativeLayout chexing_parent;
    TextView cityname;
    TextView cityjianxie;
    TextView chexing;
    EditText chepaihao;
    EditText shibiedaima;
    EditText fadongjihao;
    /**
     * City whose type, name, hpsf and desc drive the form; it starts from the edited car and is
     * replaced whenever CityActivity returns a pick.
     */
    City countcity;
    Car oldcar;
    CarDao dao;
    TextView wancheng;
    /**
     * Index of the edited car in Myapp.carlist; it is 0 when the extra is absent.
     */
    int position = 0;
    ImageButton back;
    /**
     * CITYNAME and CITYNAME_JX are request codes for the two pickers, and SUCCESS and SUCCESS_JX
     * are result codes. SUCCESS (100002) is both what CityActivity returns here and what this
     * screen returns to CarmanageActivity, which checks the same value.
     */
    public static final int CITYNAME = 100001;
    public static final int SUCCESS = 100002;
    public static final int CITYNAME_JX = 100003;
    public static final int SUCCESS_JX = 100004;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.caredit);
        Intent intent = getIntent();
        oldcar = (Car) intent.getSerializableExtra("car");
        position = intent.getIntExtra("position", 0);
        // Seeding countcity from the car means that saving without picking a new city keeps the
        // car's type, and so its sbdm layout, unchanged.
        countcity = new City(oldcar.city, oldcar.citytype, oldcar.hpsf);
        dao = new CarDao(this);
        initlayout();
    }

    private void initlayout() {
        cityname_parent = (RelativeLayout) findViewById(R.id.cityname_parent);
        cityname_parent.setOnClickListener(this);
        cityname = (TextView) findViewById(R.id.cityname);
        cityname.setText(countcity.name);

        fadongjihao_parent = (RelativeLayout) findViewById(R.id.fadongjihao_parent);
        shibiedaima_parent = (RelativeLayout) findViewById(R.id.shibiedaima_parent);

        chexing_parent = (RelativeLayout) findViewById(R.id.chexing_parent);
        chexing_parent.setOnClickListener(this);
        chepaihao = (EditText) findViewById(R.id.chepaihao);
        chepaihao.setText(oldcar.hphm);
        shibiedaima = (EditText) findViewById(R.id.shibiedaima);
        fadongjihao = (EditText) findViewById(R.id.fadongjihao);
        cityjianxie = (TextView) findViewById(R.id.cityjianxie);
        cityjianxie.setText(countcity.hpsf);
        chexing = (TextView) findViewById(R.id.chexing);
        chexing.setText(oldcar.hpzl);
        cityjianxie.setOnClickListener(this);
        back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CareditActivity.this.finish();
            }
        });
        // Each type shows a different mix of the two rows and splits sbdm into the fields in the
        // same format that wancheng later writes back. A type outside 1 to 4 leaves both rows as
        // the layout declares them and both fields empty.
        if ("1".equals(countcity.type)) {
            fadongjihao_parent.setVisibility(View.VISIBLE);
            shibiedaima_parent.setVisibility(View.GONE);
            fadongjihao.setText(oldcar.sbdm);
        } else if ("2".equals(countcity.type)) {
            fadongjihao_parent.setVisibility(View.GONE);
            shibiedaima_parent.setVisibility(View.VISIBLE);
            shibiedaima.setText(oldcar.sbdm);
        } else if ("3".equals(countcity.type)) {
            // stored as "engine number|identification code"
            String fdjhdes = oldcar.sbdm.substring(0,
                    oldcar.sbdm.indexOf("|"));
            // For type 3, sbdm must contain a '|': with sbdm "E1|V2", fadongjihao gets "E1" and
            // shibiedaima gets "V2", split at the first '|'.
            String sbdmdes = oldcar.sbdm.substring(oldcar.sbdm.indexOf("|") + 1,
                    oldcar.sbdm.length());
            fadongjihao_parent.setVisibility(View.VISIBLE);
            shibiedaima_parent.setVisibility(View.VISIBLE);
            shibiedaima.setText(sbdmdes);
            fadongjihao.setText(fdjhdes);
        } else if ("4".equals(countcity.type)) {
            fadongjihao_parent.setVisibility(View.GONE);
            shibiedaima_parent.setVisibility(View.GONE);
        }
        wancheng = (TextView) findViewById(R.id.wancheng);
        wancheng.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by id; back has its own listener and never reaches this switch.
        switch (v.getId()) {
            case R.id.cityname_parent:
                Intent city_intent = new Intent(this, CityActivity.class);
                startActivityForResult(city_intent, CITYNAME);
                break;
            case R.id.cityjianxie:
                Intent cityjx_intent = new Intent(this, CityjxActivity.class);
                startActivityForResult(cityjx_intent, CITYNAME_JX);
                break;
            case R.id.chexing_parent:
                // Index 1 is preselected whatever chexing currently shows; a tap writes the chosen
                // label into chexing and closes the dialog.
                final String[] chexings = {"大型车", "小型车"};
                new AlertDialog.Builder(this)
                        .setTitle("请选择车型")
                        .setSingleChoiceItems(chexings, 1,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int item) {
                                        chexing.setText(chexings[item]);
                                        dialog.cancel();
                                    }
                                }).show();
                break;
            case R.id.wancheng:
                Car car = new Car();
                // citytype comes from countcity, not oldcar, so a city picked in this session also
                // changes how sbdm is built below.
                car.citytype = countcity.type;
                car.city = cityname.getText().toString();
                // With an empty chepaihao, hpsf and hphm stay at whatever a new Car holds instead
                // of taking the form's text.
                if (chepaihao.getText().length() != 0) {
                    car.hpsf = cityjianxie.getText().toString();
                    car.hphm = chepaihao.getText().toString();
                }
                car.hpzl = chexing.getText().toString();
                // sbdm is rebuilt in the format initlayout reads. Type 3 joins the two fields as
                // "E1|V2", type 4 stores an empty string, and any other type leaves the new Car's
                // default.
                if ("1".equals(countcity.type)) {
                    car.sbdm = fadongjihao.getText().toString();
                } else if ("2".equals(countcity.type)) {
                    car.sbdm = shibiedaima.getText().toString();
                } else if ("3".equals(countcity.type)) {
                    car.sbdm = fadongjihao.getText().toString() + "|"
                            + shibiedaima.getText().toString();
                } else if ("4".equals(countcity.type)) {
                    car.sbdm = "";
                }
                // Removing and then adding at the same index keeps the car's place in the shared
                // list. In CarDao the old record is deleted before the new one is saved.
                Myapp.carlist.remove(position);
                Myapp.carlist.add(position, car);
                dao.delete(oldcar);
                dao.save(car);
                Intent intent = new Intent();
                // SUCCESS makes CarmanageActivity redraw its list; the intent carries no data.
                setResult(SUCCESS, intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code. A cancelled picker returns
        // neither SUCCESS nor SUCCESS_JX, so the form stays as it was.
        if (resultCode == SUCCESS) {
            countcity = (City) data.getSerializableExtra("city");
            // The new city's desc becomes the hint text, split at '|' for type 3 just as sbdm is;
            // text already entered in the fields is not cleared.
            if ("1".equals(countcity.type)) {
                fadongjihao_parent.setVisibility(View.VISIBLE);
                shibiedaima_parent.setVisibility(View.GONE);
                fadongjihao.setHint(countcity.desc);
            } else if ("2".equals(countcity.type)) {
                fadongjihao_parent.setVisibility(View.GONE);
                shibiedaima_parent.setVisibility(View.VISIBLE);
                shibiedaima.setHint(countcity.desc);
            } else if ("3".equals(countcity.type)) {
                String fdjhdes = countcity.desc.substring(0,
                        countcity.desc.indexOf("|"));
                String sbdmdes = countcity.desc.substring(countcity.desc.indexOf("|") + 1,
                        countcity.desc.length());
                fadongjihao_parent.setVisibility(View.VISIBLE);
                shibiedaima_parent.setVisibility(View.VISIBLE);
                shibiedaima.setHint(sbdmdes);
                fadongjihao.setHint(fdjhdes);
            } else if ("4".equals(countcity.type)) {
                fadongjihao_parent.setVisibility(View.GONE);
                shibiedaima_parent.setVisibility(View.GONE);
            }
            cityname.setText(countcity.name);
            cityjianxie.setText(countcity.hpsf);
        }
        // Only the cityjianxie text changes; countcity, and with it the type and the visible rows,
        // stays as it was.
        if (resultCode == SUCCESS_JX) {
            City cityjx = (City) data.getSerializableExtra("city");
            cityjianxie.setText(cityjx.hpsf);
        }
    }
}
