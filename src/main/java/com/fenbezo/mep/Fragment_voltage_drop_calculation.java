/*
 * Computes either a cable voltage drop or the longest run allowed for a given drop, using cable
 * data read from a SQLCipher database and formulas in the native library. onCreateView opens the
 * database through DBManager and wires two spinner chains. Phase, then conductor, then size sets
 * baseCurrent and baseVoltage from find_power_data. Series, then model, then spec runs queries
 * whose SQL text comes from voltage_drop_calculation_sql, and updateResistance then fills the R
 * and X fields. The method radio group fills enabledParams, which decides which fields are
 * enabled, validated and read by computeDrop. The OK button appends each result to the output
 * field. The cursor field is shared by every query, so each query replaces the previous cursor
 * held there.
 */
package com.fenbezo.mep;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class Fragment_voltage_drop_calculation extends Fragment {

    /**
     * Set from element 1 of find_power_data when the size spinner reports a selection, and 0.0
     * until then; the voltage-drop mode divides by it to get the percentage.
     */
    double baseVoltage;
    /**
     * Set from element 0 of find_power_data in the same size-spinner callback; it is passed to
     * getDoublevalue as its ninth argument.
     */
    double baseCurrent;

    /**
     * Last values written by updateResistance and then copied into the R and X fields; the
     * cable-type listener zeroes both when the conduit type is chosen.
     */
    double cableResistance;
    double cableReactance;
    /**
     * Table name passed to the SQL builder for the series, model and spec lists (modes 0 to 2);
     * "o_Cable" for the open-cable type and "c_Cable" for the conduit type. The R/X lookups in
     * updateResistance do not pass it.
     */
    String cableTable ="o_Cable";

    private View rootView;

    DBManager dbManager;
    SQLiteDatabase database;

    /**
     * Texts read from the selected rows of the cable, series and spec spinners. Each is set to
     * null when its spinner shows the empty placeholder, and updateResistance does nothing unless
     * all three are non-null.
     */
    String cableModel;
    String cableSeries;
    String cableSpec;

    /**
     * Shared by every query: queryCursor, loadCableTables and updateResistance all overwrite it,
     * while the spinner adapters keep their own references to the cursors they were built with.
     */
    Cursor cursor;

    Spinner phaseSpinner, conductorSpinner, sizeSpinner,cableSpinner,seriesSpinner, specSpinner,installSpinner;
    ArrayAdapter<CharSequence> conductorAdapter, sizeAdapter;
    EditText resistanceEdit, reactanceEdit, powerFactorEdit, currentEdit, lengthEdit, resultOutput,dropPercentEdit;
    Button okButton, clearButton;

    CalcUtils helper;

    //error message built while checking fields
    StringBuffer errorMessage;
    RadioGroup methodGroup,cableTypeGroup;
    RadioButton voltageDropRadio,distanceRadio,openCableRadio,conduitCableRadio;


    TableRow distanceRow;
    /**
     * Numbers each appended result and is shown in the completion toast; it only grows on a
     * successful calculation and is reset to 0 by the clear button.
     */
    int calcCount = 0;
    //show and hide parameter array
    Integer [] enabledParams = null;

    static {
        // Must run before any native method below is called; if the library cannot be loaded, the
        // class fails to initialise.
        System.loadLibrary("native-lib");
    }

    /**
     * The first argument selects which query text is built, judged by how the results are read: 0
     * gives rows with title1, 1 gives title2, 2 gives title4, 3 and 5 give rows read at columns 5
     * to 7, and 4 gives a count in column 0. The double and the last string are always 0.0 and ""
     * here.
     */
    private native String voltage_drop_calculation_sql(int i, double v, String a, String b, String c, String d);
    /**
     * Called with the three supply spinner labels; element 0 goes to baseCurrent and element 1 to
     * baseVoltage.
     */
    private native double[] find_power_data(String phase, String conductor, String size);
    private native double find_rr(double temp);
    /**
     * Both results go through helper.roundDouble with 4 as the second argument before being stored
     * as cableResistance and cableReactance.
     */
    private native double find_xx(double temp, double conductor, String install);
    /**
     * The choice argument is 1 for the voltage-drop mode and 2 for the distance mode; count is
     * always 0 from computeDrop.
     */
    private native double getDoublevalue(int i, int j, double pf, double I, double M, double P, double r, double x, double t, double s);


    // click one method radioButton to show and hide parameter
    private RadioGroup.OnCheckedChangeListener parameterGroupListener = new RadioGroup.OnCheckedChangeListener() {
        // Picks the field set for the checked method. The voltage-drop button gives {1,2,3,5,6},
        // so the drop-percent field (4) is disabled and cleared. The distance button gives
        // {1,2,4,5,6}, so the length field (3) is disabled and cleared. Any other id keeps the
        // previous array.
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            int _selectedId = methodGroup.getCheckedRadioButtonId();
            if (_selectedId == R.id.fragment_voltage_drop_calculation_rgroup0_1) {
                //壓降
                enabledParams = new Integer[]{1, 2, 3, 5, 6};
            } else if (_selectedId == R.id.fragment_voltage_drop_calculation_rgroup0_2) {
                //距離
                enabledParams = new Integer[]{1, 2, 4, 5, 6};
            }
            updateEnabledFields();
        }
    };

    //switch cable table when cable type changes
    private RadioGroup.OnCheckedChangeListener modeChangeListener = new RadioGroup.OnCheckedChangeListener() {

        // Switches the cable table and shows the distance row only for the conduit type. It then
        // rebuilds the series list and looks up R and X again with the cable strings currently
        // held.
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int _selectedId = cableTypeGroup.getCheckedRadioButtonId();
            if (_selectedId == R.id.fragment_voltage_drop_calculation_rgroup1_1) {

                cableTable = "o_Cable";
                distanceRow.setVisibility(View.GONE);

            } else if (_selectedId == R.id.fragment_voltage_drop_calculation_rgroup1_2) {

                cableTable ="c_Cable";
                distanceRow.setVisibility(View.VISIBLE);

                // Zeroed so that values left from the open-cable table are not carried into the
                // conduit type before a new lookup writes them.
                cableResistance =0;
                cableReactance =0;

            }
            // Replaces the series adapter; its selection callback cascades down to the cable and
            // spec spinners, which can call updateResistance again once the spec spinner reports a
            // selection.
            loadCableTables();
            updateResistance();
        }
    };

    //initial setting
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_voltage_drop_calculation, container, false);
        helper = new CalcUtils();

        // SQLCipher needs its native libraries loaded before DBManager opens the database, so
        // these three steps must stay in this order.
        SQLiteDatabase.loadLibs(getActivity());
        dbManager = new DBManager(getActivity());
        dbManager.openDefaultDatabase(getActivity());
        database = dbManager.getDatabase();

        //input text
        distanceRow = (TableRow)rootView.findViewById(R.id.fragment_voltage_drop_calculation_tablerow_1);
        powerFactorEdit = (EditText) rootView.findViewById(R.id.fragment_voltage_drop_calculation_editText_pf);
        currentEdit = (EditText) rootView.findViewById(R.id.fragment_voltage_drop_calculation_editText_A);
        lengthEdit = (EditText) rootView.findViewById(R.id.fragment_voltage_drop_calculation_editText_M);
        dropPercentEdit = (EditText) rootView.findViewById(R.id.fragment_voltage_drop_calculation_editText_p);
        resistanceEdit = (EditText) rootView.findViewById(R.id.fragment_voltage_drop_calculation_editText_r);
        reactanceEdit = (EditText) rootView.findViewById(R.id.fragment_voltage_drop_calculation_editText_x);

        //console
        resultOutput = (EditText) rootView.findViewById(R.id.fragment_voltage_drop_calculation_editText1);

        //spinner
        phaseSpinner = (Spinner) rootView.findViewById(R.id.fragment_voltage_drop_calculation_sp1);
        conductorSpinner = (Spinner) rootView.findViewById(R.id.fragment_voltage_drop_calculation_sp2);
        sizeSpinner = (Spinner) rootView.findViewById(R.id.fragment_voltage_drop_calculation_sp3);

        cableSpinner = (Spinner) rootView.findViewById(R.id.fragment_voltage_drop_calculation_sp4);
        seriesSpinner = (Spinner) rootView.findViewById(R.id.fragment_voltage_drop_calculation_sp5);
        specSpinner = (Spinner) rootView.findViewById(R.id.fragment_voltage_drop_calculation_sp6);

        installSpinner = (Spinner) rootView.findViewById(R.id.fragment_voltage_drop_calculation_sp7);
        // A change of installation recomputes R and X, because the open-cable branch passes the
        // installation text to find_xx and the conduit branch picks the reactance column by that
        // text.
        ArrayAdapter<CharSequence> _adapter_title8 = ArrayAdapter.createFromResource(getActivity(), R.array.title8,R.layout.myspinner);
        _adapter_title8.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        installSpinner.setAdapter(_adapter_title8);
        installSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {

                updateResistance();

            }

            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });

        //radio group
        methodGroup = (RadioGroup) rootView.findViewById(R.id.fragment_voltage_drop_calculation_rgroup0_0);
        voltageDropRadio = (RadioButton) rootView.findViewById(R.id.fragment_voltage_drop_calculation_rgroup0_1);
        distanceRadio = (RadioButton) rootView.findViewById(R.id.fragment_voltage_drop_calculation_rgroup0_2);

        cableTypeGroup = (RadioGroup) rootView.findViewById(R.id.fragment_voltage_drop_calculation_rgroup1_0);
        openCableRadio = (RadioButton) rootView.findViewById(R.id.fragment_voltage_drop_calculation_rgroup1_1);
        conduitCableRadio = (RadioButton) rootView.findViewById(R.id.fragment_voltage_drop_calculation_rgroup1_2);

        // The conduit button starts disabled and unchecked, so open cable is the starting cable
        // type.
        conduitCableRadio.setEnabled(false);
        conduitCableRadio.setChecked(false);

        //spinner
        try {
            //initial setting
            ArrayAdapter<CharSequence> _adapter_title1 = ArrayAdapter.createFromResource(getActivity(), R.array.title1,R.layout.myspinner);
            _adapter_title1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            phaseSpinner.setAdapter(_adapter_title1);
            // Each phase selection builds a new conductor adapter and registers a new conductor
            // listener. Position 0 gives title1_1_3, position 1 gives title1_3_3 and position 2
            // gives title1_3_4.
            phaseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {

                    if (position == 0) {
                        conductorAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.title1_1_3,R.layout.myspinner);
                    } else if (position == 1) {
                        conductorAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.title1_3_3,R.layout.myspinner);
                    } else if (position == 2) {
                        conductorAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.title1_3_4,R.layout.myspinner);
                    }
                    conductorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    conductorSpinner.setAdapter(conductorAdapter);
                    conductorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {

                            // The size list is chosen by the phase label text rather than by
                            // position, so these literals must match the entries of the title1
                            // array exactly.
                            if (phaseSpinner.getSelectedItem().toString().equals("1Ø3W")) {
                                sizeAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.title9_1,R.layout.myspinner);
                            } else if (phaseSpinner.getSelectedItem().toString().equals("3Ø3W")) {
                                sizeAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.title9_2,R.layout.myspinner);
                            } else if (phaseSpinner.getSelectedItem().toString().equals("3Ø4W")) {
                                sizeAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.title9_3,R.layout.myspinner);
                            }
                            sizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            sizeSpinner.setAdapter(sizeAdapter);
                            sizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                                    // Both base values come from find_power_data with the same
                                    // three labels, so they always describe the supply currently
                                    // shown.
                                    baseCurrent = (find_power_data(phaseSpinner.getSelectedItem().toString(),
                                            conductorSpinner.getSelectedItem().toString(),
                                            sizeSpinner.getSelectedItem().toString()))[0];
                                    baseVoltage = (find_power_data(phaseSpinner.getSelectedItem().toString(),
                                            conductorSpinner.getSelectedItem().toString(),
                                            sizeSpinner.getSelectedItem().toString()))[1];

                                }

                                public void onNothingSelected(AdapterView<?> adapter) {
                                }
                            });

                        }

                        public void onNothingSelected(AdapterView<?> adapter) {

                        }
                    });

                }

                public void onNothingSelected(AdapterView<?> adapter) {

                }
            });

            // Runs inside the try block so that a database failure during the first load shows the
            // initialisation toast instead of ending onCreateView.
            loadCableTables();

        }catch (Exception ex){
            ex.printStackTrace();
            Toast.makeText(getActivity(),"#Error：畫面初始化",Toast.LENGTH_LONG).show();
        }

        //after database

        cableTypeGroup.setOnCheckedChangeListener(modeChangeListener);
        methodGroup.setOnCheckedChangeListener(parameterGroupListener);

        //initial select radio
        voltageDropRadio.setChecked(true);
        openCableRadio.setChecked(true);


        //button
        okButton = (Button) rootView.findViewById(R.id.fragment_voltage_drop_calculation_btnOK);
        clearButton = (Button) rootView.findViewById(R.id.fragment_voltage_drop_calculation_btnCls);

        //click listeners
        okButton.setOnClickListener(buttonListener);
        clearButton.setOnClickListener(buttonListener);


        return rootView;
    }

    //click button
    private View.OnClickListener buttonListener = new View.OnClickListener() {

        // Any exception in a calculation, such as a number format error while parsing a field, is
        // caught once here and reported with a single error toast.
        public void onClick(View v) {
            try {

                String _cableR_and_X = "";
                // The R + jX line is added to the result text only when the conduit type is
                // checked.
                if (conduitCableRadio.isChecked()) {
                    _cableR_and_X = "\n\t\t阻抗：" + resistanceEdit.getText().toString() + "  +j  " + reactanceEdit.getText().toString();
                }

                if (v.getId() == R.id.fragment_voltage_drop_calculation_btnOK) {


                    // get method id
                    int _selectedId = methodGroup.getCheckedRadioButtonId();

                    // check value
                    switch (_selectedId) {
                        case R.id.fragment_voltage_drop_calculation_rgroup0_1:


                            // validateInputs has already rejected empty or "0" text in the enabled
                            // fields. Here, both R and X being at most 0 is rejected, so R = 0.0
                            // with X = 0.08 still passes because one of them is positive. A power
                            // factor above 1.0, such as 1.2, is rejected next.
                            if (validateInputs(enabledParams)) {

                                resultOutput.setVisibility(View.VISIBLE);

                                boolean _noResistance = Double.parseDouble(resistanceEdit.getText().toString()) > 0 ? false : true;
                                boolean _noReactance = Double.parseDouble(reactanceEdit.getText().toString()) > 0 ? false : true;
                                boolean _noImpedance = _noResistance & _noReactance;
                                if (_noImpedance) {
                                    Toast.makeText(getActivity(), "確認R.X參數", Toast.LENGTH_SHORT).show();

                                } else {
                                    boolean _powerFactorTooHigh = Double.parseDouble(powerFactorEdit.getText().toString()) > 1.0 ? true : false;
                                    if (_powerFactorTooHigh) {
                                        Toast.makeText(getActivity(), "確認功因參數", Toast.LENGTH_SHORT).show();
                                    } else {
                                        boolean _powerFactorValid = Double.parseDouble(powerFactorEdit.getText().toString()) > 1.0 ? false : true;
                                        if (_powerFactorValid) {

                                            // The result is shown in volts, and the percentage is
                                            // taken against baseVoltage. For example, 6.6 V on 220
                                            // V gives 3.0% with no warning, and 13.2 V gives 6.0%
                                            // and adds the warning line. A percentage of exactly 5
                                            // matches neither branch, so no warning is added.
                                            double _ans2 = computeDrop(1, 0);
                                            double _percent = 100.0 * (_ans2 / baseVoltage);
                                            String _warn = "";
                                            calcCount++;

                                            if (_percent > 5) {
                                                _warn = "\n\t\t\t\t★注意：壓降大於" + 5 + " %★";
                                            } else if (_percent < 5) {

                                                _warn = "";
                                            }

                                            // Results are appended, not replaced, so the output
                                            // keeps a numbered history until cleared. A cable
                                            // string that is null is printed as the text "null".
                                            resultOutput.append("\n\t(" + calcCount + ") 計算內容："+
                                                            "\n\t\t#選用 壓降計算" +
                                                            "\n\t\t供電：" + phaseSpinner.getSelectedItem().toString() + "  ,  " + conductorSpinner.getSelectedItem().toString() + "  ,  " + sizeSpinner.getSelectedItem().toString() +
                                                            "\n\t\t線徑：" + cableModel + " , " + cableSeries + " - " + cableSpec +
                                                            "\n\t\tCosθ：" + powerFactorEdit.getText().toString()+"  ,  配置："+installSpinner.getSelectedItem().toString() + _cableR_and_X +
                                                            "\n\t\t距離：" + lengthEdit.getText().toString() + " M" +
                                                            "\n\t\t" + "\n\t\t壓降：" + helper.roundDouble(_ans2, 2) + "   (V)  ,  " + helper.roundDouble(_percent, 2) + "   (%)" + _warn
                                                            +"\n");
                                            resultOutput.append("----------------------------------------------");

                                            Toast.makeText(getActivity(), "("+calcCount+") 計算完成" , Toast.LENGTH_SHORT).show();

                                        }
                                    }
                                }
                            }
                            break;
                        case R.id.fragment_voltage_drop_calculation_rgroup0_2:

                            if (validateInputs(enabledParams)) {


                                // In distance mode the drop percent is typed in directly and the
                                // native result is labelled in metres; baseVoltage is not used on
                                // the Java side here.
                                resultOutput.setVisibility(View.VISIBLE);

                                boolean _noResistance = Double.parseDouble(resistanceEdit.getText().toString()) > 0 ? false : true;
                                boolean _noReactance = Double.parseDouble(reactanceEdit.getText().toString()) > 0 ? false : true;
                                boolean _noImpedance = _noResistance & _noReactance;
                                if (_noImpedance) {
                                    Toast.makeText(getActivity(), "確認R.X參數", Toast.LENGTH_SHORT).show();
                                } else {

                                    boolean _powerFactorTooHigh = Double.parseDouble(powerFactorEdit.getText().toString()) > 1.0 ? true : false;
                                    if (_powerFactorTooHigh) {
                                        Toast.makeText(getActivity(), "確認功因參數", Toast.LENGTH_SHORT).show();
                                    } else {
                                        boolean _powerFactorValid = Double.parseDouble(powerFactorEdit.getText().toString()) > 1.0 ? false : true;
                                        if (_powerFactorValid) {
                                            calcCount++;

                                            resultOutput.append("\n\t(" + calcCount + ") 計算內容："+
                                                            "\n\t\t#選用 距離計算" +
                                                            "\n\t\t供電：" + phaseSpinner.getSelectedItem().toString() + "  ,  " + conductorSpinner.getSelectedItem().toString() + "  ,  " + sizeSpinner.getSelectedItem().toString() +
                                                            "\n\t\t線徑：" + cableModel + " , " + cableSeries + " - " + cableSpec +
                                                            "\n\t\tCosθ：" + powerFactorEdit.getText().toString()+"  ,  配置："+installSpinner.getSelectedItem().toString() + _cableR_and_X +
                                                            "\n\t\t壓降：" + dropPercentEdit.getText().toString() + " %" +
                                                    "\n\t\t" +
                                                    "\n\t\t最多：" + helper.roundDouble(computeDrop(2, 0), 2) + "   (M)"+"\n"
                                                            );
                                            resultOutput.append("----------------------------------------------");

                                            Toast.makeText(getActivity(), "("+calcCount+") 計算完成" , Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                            break;
                        default:
                            Toast.makeText(getActivity(), "請輸入参數", Toast.LENGTH_SHORT).show();
                    }

                } else if (v.getId() == R.id.fragment_voltage_drop_calculation_btnCls) {
                    // Clearing resets the counter so that the next result is numbered 1, then
                    // empties and hides the output.
                    calcCount =0;
                    resultOutput.setText("");
                    resultOutput.setVisibility(View.INVISIBLE);

                }
            }catch (Exception ex){
                ex.printStackTrace();
                Toast.makeText(getActivity(),"#Error：計算出錯",Toast.LENGTH_LONG).show();
            }
        }
    };

    // compute the result from the enabled parameters
    private double computeDrop(int choice,int count) {

        // initial
        double Cos=0.0, I=0.0, M=0.0, P=0.0, r=0.0, x=0.0 ; // default to 0.0

        // Reads only the fields listed in enabledParams; every other input stays 0.0, so a
        // disabled field, whose text was cleared, is never parsed. For the voltage-drop set, P is
        // passed as 0.0; for the distance set, M is passed as 0.0. Callers reach this method only
        // after validateInputs has passed over the same array.
        for (Integer param : enabledParams) {
            switch (param) {
                case 1: // powerFactor
                    Cos = Double.parseDouble(powerFactorEdit.getText().toString());
                    break;
                case 2: // current
                    I = Double.parseDouble(currentEdit.getText().toString());
                    break;
                case 3: // M
                    M = Double.parseDouble(lengthEdit.getText().toString());
                    break;
                case 4: // P
                    P = Double.parseDouble(dropPercentEdit.getText().toString());
                    break;
                case 5: // r
                    r = Double.parseDouble(resistanceEdit.getText().toString());
                    break;
                case 6: // x
                    x = Double.parseDouble(reactanceEdit.getText().toString());
                    break;
                default:

                    break;
            }
        }

        // The two base values are passed last, as the parameters the native declaration names t
        // and s.
        return getDoublevalue(
                choice,
                count,
                Cos,
                I,
                M,
                P,
                r,
                x,
                baseCurrent,
                baseVoltage
        );
    }

    /**
     * Stores the result in the shared cursor field and returns it on its first row when there is
     * one. If rawQuery throws, the field keeps the cursor from the previous query, which may be
     * closed by then, and that cursor is returned.
     */
    private Cursor queryCursor(String sql) {
        try {
            // No selection arguments are bound, so the whole SQL text comes from the native
            // builder.
            cursor = database.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(getActivity(), "#Error：Data getRawQuery", Toast.LENGTH_LONG).show();
        } finally {
            if (!cursor.moveToFirst()) {
            }
        }
        return cursor;
    }

    //open cable and tube initial
    private void loadCableTables() {


        try{


            // SimpleCursorAdapter needs an "_id" column in the cursor, so each list query must
            // return one alongside the title column it displays.
            cursor = queryCursor(voltage_drop_calculation_sql(0, 0.0, cableTable, "", "", ""));
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();

                SimpleCursorAdapter _cursorAdapter = new SimpleCursorAdapter(getActivity(),
                        R.layout.myspinner,
                        cursor,
                        new String[]{"title1"},
                        new int[]{android.R.id.text1}, 0);
                _cursorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                CalcUtils.replaceAdapter(seriesSpinner, _cursorAdapter);

            } else {
                // An empty result becomes a single "" entry, which the series listener treats as
                // no selection and which clears cableSeries.
                String _placeholder[] = {""};
                ArrayAdapter _placeholderAdapter = new ArrayAdapter(getActivity(), R.layout.myspinner, _placeholder);
                _placeholderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                CalcUtils.replaceAdapter(seriesSpinner, _placeholderAdapter);
            }
            // Each series selection re-registers the cable listener, and each cable selection
            // re-registers the spec listener, so a change at any level refreshes the levels below
            // it.
            seriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                    try {
                        ArrayAdapter _placeholderAdapter = null;
                        SimpleCursorAdapter _cursorAdapter = null;

                        // For the placeholder adapter the selected item is the String "", while
                        // for a cursor adapter it is a Cursor whose toString is not empty, so only
                        // the placeholder takes this branch.
                        if (adapter.getSelectedItem().toString().equals("")) {

                            cableSeries = null;
                            String _placeholder[] = {""};
                            _placeholderAdapter = new ArrayAdapter(getActivity(), R.layout.myspinner, _placeholder);
                            _placeholderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            CalcUtils.replaceAdapter(cableSpinner, _placeholderAdapter);

                        } else {
                            ///get database
                            Cursor _cursor = (Cursor) seriesSpinner.getSelectedItem();
                            cableSeries = _cursor.getString(_cursor.getColumnIndex("title1"));
                            // The model query keys on the series just read; the result replaces
                            // the shared cursor field while the series adapter keeps its own
                            // cursor.
                            cursor = queryCursor(voltage_drop_calculation_sql(1, 0.0, cableTable, cableSeries, "", ""));
                            _cursorAdapter = new SimpleCursorAdapter(getActivity(),
                                    R.layout.myspinner,
                                    cursor,
                                    new String[]{"title2"},
                                    new int[]{android.R.id.text1}, 0);
                            _cursorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            CalcUtils.replaceAdapter(cableSpinner, _cursorAdapter);
                        }
                        cableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {

                                ArrayAdapter _placeholderAdapter = null;
                                SimpleCursorAdapter _cursorAdapter = null;
                                if (adapter.getSelectedItem().toString().equals("")) {
                                    cableModel = null;
                                    String _placeholder[] = {""};
                                    _placeholderAdapter = new ArrayAdapter(getActivity(), R.layout.myspinner, _placeholder);
                                    _placeholderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    CalcUtils.replaceAdapter(specSpinner, _placeholderAdapter);
                                } else {
                                    ///get database
                                    Cursor _cursor = (Cursor) cableSpinner.getSelectedItem();
                                    cableModel = _cursor.getString(_cursor.getColumnIndex("title2"));
                                    // The spec query keys on both the series and the model, so
                                    // cableSeries must already be set by the series callback.
                                    cursor = queryCursor(voltage_drop_calculation_sql(2, 0.0, cableTable, cableSeries, cableModel, ""));
                                    _cursorAdapter = new SimpleCursorAdapter(getActivity(),
                                            R.layout.myspinner,
                                            cursor,
                                            new String[]{"title4"},
                                            new int[]{android.R.id.text1}, 0);
                                    _cursorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    CalcUtils.replaceAdapter(specSpinner, _cursorAdapter);
                                }
                                specSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {

                                        // A placeholder spec clears cableSpec and shows a toast; R
                                        // and X are left as they are because updateResistance is
                                        // not called.
                                        if (adapter.getSelectedItem().toString().equals("")) {
                                            cableSpec = null;
                                            Toast.makeText(getActivity(), "確認自訂參數", Toast.LENGTH_SHORT).show();
                                        } else {
                                            ///get database
                                            Cursor _cursor = (Cursor) specSpinner.getSelectedItem();
                                            cableSpec = _cursor.getString(_cursor.getColumnIndex("title4"));
                                            // Only a real spec selection reaches this call, with
                                            // all three cable strings set by this cascade.
                                            updateResistance();
                                        }
                                    }

                                    public void onNothingSelected(AdapterView<?> adapter) {
                                    }
                                });
                            }

                            public void onNothingSelected(AdapterView<?> adapter) {
                            }
                        });
                    } catch (Exception ex) {
                        // Failures in this cascade are only printed; unlike the other handlers, no
                        // toast is shown.
                        ex.printStackTrace();
                    }
                }

                public void onNothingSelected(AdapterView<?> adapter) {
                }
            });

        }catch (Exception ex){
            ex.printStackTrace();
            Toast.makeText(getActivity(),"#Error：畫面初始化",Toast.LENGTH_LONG).show();
        }

    }

    //check field value and save result flag
    private boolean validateInputs(Integer[] checkIds) {

        //set true to init
        boolean _formFilled = true;

        //new
        errorMessage = new StringBuffer();
        // The header line is always added; each failing field then appends its own message to it.
        errorMessage.append("請確認輸入参數\n");

        //new list
        List<Object> _value = new ArrayList<Object>();

        // Every listed field is checked even after a failure, so the toast names all problem
        // fields together. The &= keeps the result false once any field fails.
        for (int i = 0; i < checkIds.length; i++) {
            boolean _checkField = false;
            //do a check
            switch (checkIds[i]) {

                case 1:
                    // helper.validateValue receives the label, whether the text is empty, and
                    // whether it equals "0". Element 0 of its result is read as the pass flag and
                    // element 1 as the message. Only the exact text "0" counts as zero here, so
                    // "0.0" passes this check.
                    _value = helper.validateValue("Cosθ", powerFactorEdit.getText().toString().equals(""), powerFactorEdit.getText().toString().equals("0"));
                    _checkField = (boolean) _value.get(0);
                    break;
                case 2:
                    _value = helper.validateValue("電流", currentEdit.getText().toString().equals(""), currentEdit.getText().toString().equals("0"));
                    _checkField = (boolean) _value.get(0);
                    break;
                case 3:
                    _value = helper.validateValue("距離", lengthEdit.getText().toString().equals(""), lengthEdit.getText().toString().equals("0"));
                    _checkField = (boolean) _value.get(0);
                    break;
                case 4:
                    _value = helper.validateValue("壓降", dropPercentEdit.getText().toString().equals(""), dropPercentEdit.getText().toString().equals("0"));
                    _checkField = (boolean) _value.get(0);
                    break;
                case 5:
                    _value = helper.validateValue("阻抗 R", resistanceEdit.getText().toString().equals(""), resistanceEdit.getText().toString().equals("0"));
                    _checkField = (boolean) _value.get(0);
                    break;
                case 6:
                    _value = helper.validateValue("阻抗 X", reactanceEdit.getText().toString().equals(""), reactanceEdit.getText().toString().equals("0"));
                    _checkField = (boolean) _value.get(0);
                    break;
                default:
                    break;
            }
            if (!_checkField) {
                errorMessage.append(_value.get(1)); //show error
            }
            _formFilled &= _checkField;
        }
        if (!_formFilled) {

            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();

        }

        // Dropped after the toast has been built; a new buffer is made on every call.
        errorMessage = null;

        return _formFilled;
    }

    //update R X when spinner changes
    private void updateResistance() {
        try {
            // Unless all three cable strings are set, the R and X fields are left unchanged. This
            // happens while any spinner in the chain shows its placeholder.
            if ((cableModel != null) && (cableSeries != null) && (cableSpec != null)) {
                //o_Cable
                if (openCableRadio.isChecked()) {
                    //selecting open cable
                    //cursor type sql
                    cursor = queryCursor(voltage_drop_calculation_sql(3, 0.0, cableSeries, cableModel, cableSpec, ""));
                    if (cursor.moveToFirst()) {
                        cursor.moveToFirst();
                        do {
                            cableResistance = helper.roundDouble(find_rr(cursor.getDouble(5)), 4);
                            cableReactance = helper.roundDouble(find_xx(cursor.getDouble(6), cursor.getDouble(7), installSpinner.getSelectedItem().toString()), 4);
                        } while (cursor.moveToNext());
                    }
                    // Closing leaves the shared field holding a closed cursor until the next query
                    // replaces it.
                    cursor.close();

                } else if (conduitCableRadio.isChecked()) {
                    // Conduit: column 0 of this query is read as a row count, and a value above 1
                    // triggers the toast about multiple matching rows.
                    cursor = queryCursor(voltage_drop_calculation_sql(4, 0.0, cableSeries, cableModel, cableSpec, ""));
                    //cursor row
                    int _row = 0;
                    if (cursor.moveToFirst()) {
                        cursor.moveToFirst();
                        do {

                            _row = cursor.getInt(0);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();

                    if (_row > 1) {
                        Toast.makeText(getActivity(), "發現多筆資料", Toast.LENGTH_SHORT).show();
                    }

                    //check data
                    cursor = queryCursor(voltage_drop_calculation_sql(5, 0.0, cableSeries, cableModel, cableSpec, ""));
                    if (cursor.moveToFirst()) {
                        cursor.moveToFirst();
                        do {
                            cableResistance = cursor.getDouble(5);
                            if (installSpinner.getSelectedItem().toString().equals("非金屬管")) {
                                cableReactance = cursor.getDouble(6);
                            } else if (installSpinner.getSelectedItem().toString().equals("金屬管")) {
                                cableReactance = cursor.getDouble(7);
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                // Written with String.valueOf, so, for example, 0.1234 appears as "0.1234"; these
                // are the texts the OK button later parses.
                resistanceEdit.setText(String.valueOf(cableResistance));
                reactanceEdit.setText(String.valueOf(cableReactance));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(getActivity(), "#Error：畫面初始化", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the complement of enabledParams within 1 to 6, then disables and clears those fields
     * and enables the listed ones. For example, the distance set {1,2,4,5,6} leaves {3}, so the
     * length field is disabled and emptied. R and X appear in both method sets, so switching the
     * method never clears them, and enabled fields keep their text.
     */
    private void updateEnabledFields() {
        // 定義所有可能的測量值
        List<Integer> allParams = new ArrayList<>();
        for (int i = 1; i <= 6; i++) { // powerFactor, current, M, P, r, x
            allParams.add(i);
        }

        // 移除當前方法中啟用的參數
        allParams.removeAll(Arrays.asList(enabledParams));

        // 禁用剩下的參數並清空其值
        for (Integer disabledParam : allParams) {
            switch (disabledParam) {
                case 1: // powerFactor
                    powerFactorEdit.setEnabled(false);
                    powerFactorEdit.setText("");
                    break;
                case 2: // current
                    currentEdit.setEnabled(false);
                    currentEdit.setText("");
                    break;
                case 3: // M
                    lengthEdit.setEnabled(false);
                    lengthEdit.setText("");
                    break;
                case 4: // P
                    dropPercentEdit.setEnabled(false);
                    dropPercentEdit.setText("");
                    break;
                case 5: // r
                    resistanceEdit.setEnabled(false);
                    resistanceEdit.setText("");
                    break;
                case 6: // x
                    reactanceEdit.setEnabled(false);
                    reactanceEdit.setText("");
                    break;
            }
        }

        // 為當前方法啟用所需參數
        for (Integer enabledParam : enabledParams) {
            switch (enabledParam) {
                case 1: // powerFactor
                    powerFactorEdit.setEnabled(true);
                    break;
                case 2: // current
                    currentEdit.setEnabled(true);
                    break;
                case 3: // M
                    lengthEdit.setEnabled(true);
                    break;
                case 4: // P
                    dropPercentEdit.setEnabled(true);
                    break;
                case 5: // r
                    resistanceEdit.setEnabled(true);
                    break;
                case 6: // x
                    reactanceEdit.setEnabled(true);
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The three cursor-backed spinners have their adapters replaced before the database
        // manager is closed.
        super.onDestroyView();
        // The lists' cursors and the database are opened again by onCreateView.
        CalcUtils.replaceAdapter(seriesSpinner, null);
        CalcUtils.replaceAdapter(cableSpinner, null);
        CalcUtils.replaceAdapter(specSpinner, null);
        dbManager.close();
    }
}
