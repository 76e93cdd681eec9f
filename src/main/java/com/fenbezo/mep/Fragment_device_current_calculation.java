/*
 * Turns a user's load inputs into a device current and then fills a cascade of selection lists
 * (device rating, type, wire size, parallel size and conduit size) from queries on an SQLCipher
 * database. Native methods supply the phase, voltage and connection data, the current value and
 * the SQL text for each numbered query case. Each query result is bound to a spinner through a
 * SimpleCursorAdapter. Spinner listeners chain together: phase rebuilds the voltage list, voltage
 * rebuilds the connection list, connection loads powerData, and category rebuilds the wire type
 * list. The calculate button validates the inputs, computes the current, locks the electrical
 * inputs, sets calculated and lists matching devices. After that, device and wire choices call
 * refreshWireSize, which fills resultData, and updateConduitSpinner reads resultData to list
 * conduits, so these shared fields tie the listeners together.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Fragment whose listeners share the mutable fields below; every list after the calculation
 * depends on values stored by earlier selections.
 */
public class Fragment_device_current_calculation extends Fragment {
    private View rootView;

    Spinner phaseSpinner,voltageSpinner,connectionSpinner,unitSpinner,countSpinner,deviceSpinner,typeSpinner,wireTypeSpinner,categorySpinner;
    Spinner wireSizeSpinner,conductorCountSpinner,pipeCountSpinner,parallelSpinner,parallelSizeSpinner,pipeTypeSpinner,conduitSpinner;
    EditText loadInput,factorInput,powerFactorInput,efficiencyInput;
    CheckBox multiCableCheckBox;
    Button calculateButton,updateButton;
    ArrayAdapter<CharSequence> wiringAdapter;
    ArrayAdapter<CharSequence> connectionAdapter;

    int counter=0;
    /**
     * Input indices the selected unit requires: 1 load, 2 factor, 3 power factor, 4 efficiency.
     * Set by the unit listener and the update button, and read by validateInputs, computeCurrent
     * and setFieldsEnabled.
     */
    Integer[] needparam =null;
    /**
     * Gates every call to refreshWireSize; it turns true only after a successful calculation.
     */
    boolean calculated=false;

    DBManager dbManager;
    CalcUtils helper;
    SQLiteDatabase database;
    /**
     * A single cursor shared by query and all listeners. Each new query reassigns it, so earlier
     * cursors remain only through the adapters that hold them.
     */
    Cursor cursor;
    /**
     * powerData comes from find_power_data. Indices 2 and 3 go to getDoublevalue, and indices 6
     * and 7 are used as conductor counts. resultData slots: [0] column 3 of the chosen wire spec
     * row, [1] chosen conductor count, [2] column 3 of the chosen parallel size row, [3] 1 when
     * parallel is on, otherwise 0.
     */
    double [] powerData,resultData;

    StringBuffer errorMessage;
    /**
     * Text of the current selections, stored by the listeners and reused as query keys in later
     * cases.
     */
    String selectedRating,wireType,installationMethod,wireSpec,conductorSize,pipeType;

    /**
     * Native methods from the library loaded in the static block; the Java side relies only on
     * their parameters and on how their results are used here.
     */
    private native double[] find_power_data(String case_phase, String case_volt, String case_coil);
    private native double getDoublevalue(int i,String case_phase, String case_volt, String case_coil, String case_unit,double d_Load,double d_current_transformer,double d_powerFactor,double d_efficiency,double LPx,double LPx1);
    private native String pipe_type(String case_position);
    private native double find_LPx(double sectionalArea);
    /**
     * Builds the SQL text for case x. Cases used here: 0 categories, 1 wire types for a method, 2
     * pipe types, 3 devices for a current, 4 types for a rating, 5 parallel sizes for a rating, 6
     * the row for a parallel size, 7 bus bar sizes, 8 cable sizes, 9 the row for a wire spec, 10
     * conduits for an area.
     */
    private native String device_current_calculation_sql(int x, int pxi, double p, double s, String title1, String title2, String title3, String title4);

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        rootView = inflater.inflate(R.layout.fragment_device_current_calculation, container, false);
        // SQLCipher needs its native libraries loaded before the database is opened on the next
        // lines.
        SQLiteDatabase.loadLibs(getActivity());
        dbManager  = new DBManager(getActivity());
        helper = new CalcUtils();
        // The database must be open before the first query call below, which reads the database
        // field.
        dbManager.openDefaultDatabase(getActivity());
        database = dbManager.getDatabase();

        loadInput = (EditText) rootView.findViewById(R.id.fragment_device_current_calculation_editText_load);
        factorInput = (EditText) rootView.findViewById(R.id.fragment_device_current_calculation_editText_x);
        powerFactorInput = (EditText) rootView.findViewById(R.id.fragment_device_current_calculation_editText_pf);
        efficiencyInput = (EditText) rootView.findViewById(R.id.fragment_device_current_calculation_editText_eff);

        phaseSpinner = (Spinner) rootView.findViewById(R.id.fragment_device_current_calculation_sp0_1);
        voltageSpinner = (Spinner) rootView.findViewById(R.id.fragment_device_current_calculation_sp0_2);
        connectionSpinner = (Spinner) rootView.findViewById(R.id.fragment_device_current_calculation_sp0_3);
        unitSpinner = (Spinner) rootView.findViewById(R.id.fragment_device_current_calculation_sp0_4);
        countSpinner = (Spinner) rootView.findViewById(R.id.fragment_device_current_calculation_sp1_1);
        deviceSpinner = (Spinner) rootView.findViewById(R.id.fragment_device_current_calculation_sp1_2);
        typeSpinner = (Spinner) rootView.findViewById(R.id.fragment_device_current_calculation_sp1_3);
        wireTypeSpinner = (Spinner) rootView.findViewById(R.id.fragment_device_current_calculation_sp1_4);
        categorySpinner = (Spinner) rootView.findViewById(R.id.fragment_device_current_calculation_sp1_5);
        wireSizeSpinner = (Spinner) rootView.findViewById(R.id.fragment_device_current_calculation_sp1_6);
        conductorCountSpinner = (Spinner) rootView.findViewById(R.id.fragment_device_current_calculation_sp1_7);
        pipeCountSpinner = (Spinner) rootView.findViewById(R.id.fragment_device_current_calculation_sp1_8);
        parallelSpinner = (Spinner) rootView.findViewById(R.id.fragment_device_current_calculation_sp1_9);
        parallelSizeSpinner = (Spinner) rootView.findViewById(R.id.fragment_device_current_calculation_sp1_10);
        pipeTypeSpinner = (Spinner) rootView.findViewById(R.id.fragment_device_current_calculation_sp1_11);
        conduitSpinner = (Spinner) rootView.findViewById(R.id.fragment_device_current_calculation_sp1_12);

        multiCableCheckBox=(CheckBox)rootView.findViewById(R.id.fragment_device_current_calculation_checkbox_1);
        // Disabled until a category other than the bus bar is chosen in the category listener.
        multiCableCheckBox.setEnabled(false);

        // Allocated before any listener is attached, because the parallel listener writes
        // resultData[3] on its first selection.
        resultData = new double[4];
        try {
            multiCableCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // Wire sizes are rebuilt only after a result exists, since they depend on the
                    // chosen device rating.
                    if(calculated){
                        refreshWireSize();
                    }

                }
            });

            ArrayAdapter<CharSequence> phaseAdapter = ArrayAdapter.createFromResource(getActivity(),
                    R.array.title1,R.layout.myspinner);
            phaseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            phaseSpinner.setAdapter(phaseAdapter);
            // Each phase choice swaps the voltage list: position 0, 1 or 2 picks one of three
            // arrays. Any other position reuses the previous wiringAdapter.
            phaseSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    //position代表目前選項的索引編號
                    if(position==0){
                        wiringAdapter= ArrayAdapter.createFromResource(getActivity(),
                                R.array.title1_1_3,R.layout.myspinner);
                    }else{
                        if(position==1){
                            wiringAdapter= ArrayAdapter.createFromResource(getActivity(),
                                    R.array.title1_3_3,R.layout.myspinner);
                        }else{
                            if(position==2){
                                wiringAdapter = ArrayAdapter.createFromResource(getActivity(),
                                        R.array.title1_3_4, R.layout.myspinner);
                            }
                        }
                    }
                    wiringAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    voltageSpinner.setAdapter(wiringAdapter);
                    // A new voltage listener is attached on every phase choice, replacing the
                    // earlier one.
                    voltageSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Chooses the connection list by the phase item's text, not its
                            // position, so these literals must match the entries of the phase
                            // array.
                            if(phaseSpinner.getSelectedItem().toString().equals("1\u00d83W")){
                                connectionAdapter= ArrayAdapter.createFromResource(getActivity(),
                                        R.array.title9_1_1,R.layout.myspinner);
                            }else if(phaseSpinner.getSelectedItem().toString().equals("3\u00d83W")){
                                    connectionAdapter= ArrayAdapter.createFromResource(getActivity(),
                                            R.array.title9_2,R.layout.myspinner);
                            }else if(phaseSpinner.getSelectedItem().toString().equals("3\u00d84W")){
                                    connectionAdapter= ArrayAdapter.createFromResource(getActivity(),
                                            R.array.title9_3_1,R.layout.myspinner);
                            }
                            connectionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            connectionSpinner.setAdapter(connectionAdapter);
                            // Each connection choice reloads powerData for the current phase,
                            // voltage and connection triple.
                            connectionSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    powerData = new double[7];
                                    powerData = find_power_data(phaseSpinner.getSelectedItem().toString(),
                                            voltageSpinner.getSelectedItem().toString(),connectionSpinner.getSelectedItem().toString());
                                    // A null result leaves the count spinners unchanged.
                                    if(powerData!=null){
                                        // powerData[6] is a one-based count, while setSelection
                                        // takes a zero-based position. For example, a count of 3
                                        // selects position 2.
                                        countSpinner.setSelection((int)powerData[6]-1,true);
                                        selectConductorCount((int) powerData[6], (int) powerData[7]);
                                    }
                                }
                                @Override
                                public void onNothingSelected(AdapterView<?> parent) { }
                            });
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> parent) { }
                    });
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });

            ArrayAdapter<CharSequence> unitAdapter = ArrayAdapter.createFromResource(getActivity(),
                    R.array.title2,R.layout.myspinner);
            unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            unitSpinner .setAdapter(unitAdapter);
            // KVAR needs only load and factor. HP needs all four inputs. Every other unit needs
            // load, factor and power factor.
            unitSpinner .setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if(parent.getSelectedItem().toString().equals("KVAR")){
                        needparam = new Integer[]{1, 2};
                    }else{
                        if (parent.getSelectedItem().toString().equals("HP")){
                            needparam = new Integer[]{1, 2, 3, 4};
                        }else{
                            needparam = new Integer[]{1, 2, 3};
                        }
                    }
                    // Clears and disables the inputs the unit does not need, and enables the ones
                    // it does.
                    setFieldsEnabled();
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });

            ArrayAdapter<CharSequence> wireCountAdapter = ArrayAdapter.createFromResource(getActivity(),
                    R.array.title5_1,R.layout.myspinner);
            wireCountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            countSpinner.setAdapter(wireCountAdapter);
            countSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if(calculated){
                        refreshWireSize();
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });

            // Case 0 fills the category list; its title1 column is shown and later read back as
            // installationMethod.
            cursor = query(device_current_calculation_sql(0,0,0,0,"","","",""));
            SimpleCursorAdapter categoryAdapter = new SimpleCursorAdapter(getActivity(),
                    R.layout.myspinner, cursor, new String[] {"title1"},new int[] {android.R.id.text1},0);
            categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            categorySpinner.setAdapter(categoryAdapter);
            categorySpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        Cursor selection=(Cursor) categorySpinner.getSelectedItem();
                        installationMethod = selection.getString(selection.getColumnIndex("title1"));
                        // A bus bar has no pipe, so multi-cable is turned off and the pipe type
                        // and conduit lists are hidden.
                        if(installationMethod.equals("CU BUS BAR")){
                            multiCableCheckBox.setEnabled(false);
                            multiCableCheckBox.setChecked(false);
                            pipeTypeSpinner.setVisibility(View.INVISIBLE);//隱藏
                            conduitSpinner.setVisibility(View.INVISIBLE);//隱藏
                        }else {
                            multiCableCheckBox.setEnabled(true);
                            pipeTypeSpinner.setVisibility(View.VISIBLE);
                            conduitSpinner.setVisibility(View.VISIBLE);
                        }
                        // Case 1 lists the wire types for the chosen method. The result replaces
                        // the wire type adapter, and the selection listener is attached again
                        // below.
                        cursor = query(device_current_calculation_sql(1,0,0,0,installationMethod,"","",""));
                        SimpleCursorAdapter wiretypeAdapter = new SimpleCursorAdapter(getActivity(),
                                R.layout.myspinner, cursor, new String[] {"title2"},new int[] {android.R.id.text1},0);
                        wiretypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        CalcUtils.replaceAdapter(wireTypeSpinner, wiretypeAdapter);
                        wireTypeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // wireType holds the title2 text, for example a value such as 3C
                                // that parseConductorCount reads.
                                Cursor selection=(Cursor) wireTypeSpinner.getSelectedItem();
                                wireType = selection.getString(selection.getColumnIndex("title2"));
                                if(powerData!=null){
                                    // Reselects the conductor count, because the number of
                                    // conductors per cable depends on the wire type.
                                    selectConductorCount((int) powerData[6], (int) powerData[7]);
                                }
                                if(calculated){
                                    refreshWireSize();
                                }
                            }
                            @Override
                            public void onNothingSelected(AdapterView<?> parent) { }
                        });
                    } catch (Exception e) {
                        // A failure here is only printed; the previous lists and fields stay as
                        // they were.
                        e.printStackTrace();
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });


            ArrayAdapter<CharSequence> conductorCountAdapter = ArrayAdapter.createFromResource(getActivity(),
                    R.array.title6_1,R.layout.myspinner);
            conductorCountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            conductorCountSpinner.setAdapter(conductorCountAdapter);
            conductorCountSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if(calculated){
                        refreshWireSize();
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });

            // Runs only if a connection choice has already loaded powerData.
            if(powerData!=null){
                selectConductorCount((int) powerData[6], (int) powerData[7]);
            }

            ArrayAdapter<CharSequence> pipeCountAdapter = ArrayAdapter.createFromResource(getActivity(),
                    R.array.title6_2,R.layout.myspinner);
            pipeCountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            pipeCountSpinner.setAdapter(pipeCountAdapter);
            pipeCountSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if(calculated){
                        refreshWireSize();
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });

            ArrayAdapter<CharSequence> parallelAdapter = ArrayAdapter.createFromResource(getActivity(),
                    R.array.title7,R.layout.myspinner);
            parallelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            parallelSpinner.setAdapter(parallelAdapter);
            parallelSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The yes option shows the parallel size list and sets resultData[3] to 1,
                    // which adds the parallel term to the conduit area. Otherwise the term is
                    // zeroed.
                    if(parent.getSelectedItem().toString().equals("是")){
                        parallelSizeSpinner.setVisibility(View.VISIBLE);
                        resultData[3]=1;
                        updateConduitSpinner(resultData);
                    }else{
                        parallelSizeSpinner.setVisibility(View.INVISIBLE);//隱藏
                        resultData[3]=0;
                        updateConduitSpinner(resultData);
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });

            // Case 2 lists pipe types. The _id column is both shown and stored in pipeType.
            cursor = query(device_current_calculation_sql(2, 0, 0, 0, "", "", "", ""));
            SimpleCursorAdapter pipetypeAdapter = new SimpleCursorAdapter(getActivity(),
                    R.layout.myspinner, cursor, new String[] {"_id"},new int[] {android.R.id.text1},0);
            pipetypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            pipeTypeSpinner.setAdapter(pipetypeAdapter);
            pipeTypeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Cursor selection = (Cursor)pipeTypeSpinner.getSelectedItem();
                    // The raw _id text is kept here; refreshWireSize passes it through pipe_type
                    // before using it in case 8.
                    pipeType= selection.getString(selection.getColumnIndex("_id"));
                    if(calculated){
                        refreshWireSize();
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });


        } catch (Exception e) {
            e.printStackTrace();
            // Any setup failure is reported, but the code still goes on to wire up the buttons
            // below.
            Toast.makeText(getActivity(),"#Error：畫面初始化",Toast.LENGTH_LONG).show();
        }



        calculateButton = (Button)rootView.findViewById(R.id.fragment_device_current_calculation_btncalculation);
        updateButton = (Button)rootView.findViewById(R.id.fragment_device_current_calculation_btnupdata);
        calculateButton.setOnClickListener(onClickListener);//設定事件監聽器
        updateButton.setOnClickListener(onClickListener);//設定事件監聽器

        // Each new view starts uncalculated, so wire sizes are not rebuilt until calculate
        // succeeds again.
        calculated = false;
        return rootView;
    }

    /**
     * Shared by both buttons and told apart by view id. Any exception inside, such as a parse
     * failure on non-numeric text, ends in the error toast.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            try {
                if(v.getId() == R.id.fragment_device_current_calculation_btncalculation) {
                    // Shows its own toast and returns false when a required input is empty or "0".
                    if (validateInputs(needparam)) {
                        if(unitSpinner.getSelectedItem().toString().equals("KVAR")){
                            // A KVAR load is accepted only for a three-phase connection. The
                            // literals use full-width dashes and must match the connection arrays.
                            if (!(connectionSpinner.getSelectedItem().toString().equals("L－L－L") || connectionSpinner.getSelectedItem().toString().equals("L－L－L－N"))) {
                                Toast.makeText(getActivity(), "請選三相負載\nL－L－L\nL－L－L－N", Toast.LENGTH_SHORT).show();
                            }else{
                                // the power factor field is cleared and disabled for KVAR loads
                                if (!powerFactorInput.getText().toString().equals("") && Double.parseDouble(powerFactorInput.getText().toString()) > 1) {
                                    Toast.makeText(getActivity(), "確認功因參數", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Case 1 of getDoublevalue gives the base current from the
                                    // inputs needed for the unit.
                                    double I = computeCurrent( 1, phaseSpinner.getSelectedItem().toString(),
                                            voltageSpinner.getSelectedItem().toString(), connectionSpinner.getSelectedItem().toString(), unitSpinner.getSelectedItem().toString());
                                    // The safety factor scales the base current. For example, I =
                                    // 100 A with a factor of 1.25 gives I1 = 125 A, the value used
                                    // to pick devices.
                                    double I1 = I * Double.parseDouble(factorInput.getText().toString());
                                    // The inputs are locked so that later wire choices use the
                                    // same current; the update button unlocks them again.
                                    loadInput.setEnabled(false);
                                    factorInput.setEnabled(false);
                                    powerFactorInput.setEnabled(false);
                                    efficiencyInput.setEnabled(false);
                                    phaseSpinner.setEnabled(false);
                                    voltageSpinner.setEnabled(false);
                                    connectionSpinner.setEnabled(false);
                                    unitSpinner.setEnabled(false);

                                    // Once set, calculated stays true; the update button unlocks
                                    // the inputs but does not clear it. From then on, every wire
                                    // and pipe spinner change reruns refreshWireSize.
                                    calculated=true;
                                    // Needs powerData from a connection choice; without one this
                                    // throws and ends in the error toast.
                                    selectConductorCount((int) powerData[6], (int) powerData[7]);

                                    // Above 6300 A no breaker fits, so the device list and the
                                    // rating chosen from an earlier result are cleared.
                                    if (I1 > 6300) {
                                        Toast.makeText(getActivity(), "結果\n\t   電流計算  \t\t" + helper.roundDouble(I, 2) + "  (A)\n\t   安全係數  \t\t" + helper.roundDouble(I1, 2) + "  (A)\n\n★注意：\n\t電流大於6300AT無法選用\n\t請採用多組數並聯", Toast.LENGTH_LONG).show();
                                        CalcUtils.replaceAdapter(deviceSpinner, null);
                                        selectedRating = null;
                                    } else {
                                        Toast.makeText(getActivity(), "結果\n\t   電流計算  \t\t" + helper.roundDouble(I, 2) + "  (A)\n\t   安全係數  \t\t" + helper.roundDouble(I1, 2) + "  (A)", Toast.LENGTH_LONG).show();

                                        // Case 3 lists the devices for the scaled current I1, not
                                        // for the base current I.
                                        cursor = query(device_current_calculation_sql(3,0,I1,0,"","","",""));
                                        SimpleCursorAdapter deviceAdapter = new SimpleCursorAdapter(getActivity(),
                                                R.layout.myspinner, cursor, new String[] {"title1"},new int[] {android.R.id.text1},0);
                                        deviceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        CalcUtils.replaceAdapter(deviceSpinner, deviceAdapter);
                                        // Device choices drive the type, parallel size and wire
                                        // size lists through deviceSelectedListener.
                                        deviceSpinner.setOnItemSelectedListener(deviceSelectedListener);
                                    }
                                }
                            }
                        }else{
                            // Here power factor is among the required inputs, so validation has
                            // already rejected an empty field before this parse.
                            if(Double.parseDouble(powerFactorInput.getText().toString())>1){
                                Toast.makeText(getActivity(),"確認功因參數",Toast.LENGTH_SHORT).show();
                            }else{
                                double I=computeCurrent(1,phaseSpinner.getSelectedItem().toString(),
                                        voltageSpinner.getSelectedItem().toString(),connectionSpinner.getSelectedItem().toString(),unitSpinner.getSelectedItem().toString());
                                double I1 = I * Double.parseDouble(factorInput.getText().toString());
                                loadInput.setEnabled(false);
                                factorInput.setEnabled(false);
                                powerFactorInput.setEnabled(false);
                                efficiencyInput.setEnabled(false);
                                phaseSpinner.setEnabled(false);
                                voltageSpinner.setEnabled(false);
                                connectionSpinner.setEnabled(false);
                                unitSpinner.setEnabled(false);

                                calculated=true;
                                selectConductorCount((int) powerData[6], (int) powerData[7]);

                                // Same limit and device listing as the KVAR branch, using the same
                                // 6300 A threshold.
                                if(I1>6300){
                                    Toast.makeText(getActivity(),"結果\n\t   電流計算  \t\t"+helper.roundDouble(I,2)+"  (A)\n\t   安全係數  \t\t"+helper.roundDouble(I1,2)+"  (A)\n\n★注意：\n\t電流大於6300AT無法選用\n\t請採用多組數並聯",Toast.LENGTH_LONG).show();
                                    CalcUtils.replaceAdapter(deviceSpinner, null);
                                    selectedRating = null;
                                }else{
                                    Toast.makeText(getActivity(),"結果\n\t   電流計算  \t\t"+helper.roundDouble(I,2)+"  (A)\n\t   安全係數  \t\t"+helper.roundDouble(I1,2)+"  (A)",Toast.LENGTH_LONG).show();

                                    cursor = query(device_current_calculation_sql(3,0,I1,0,"","","",""));
                                    SimpleCursorAdapter deviceAdapter = new SimpleCursorAdapter(getActivity(),
                                            R.layout.myspinner, cursor, new String[] {"title1"},new int[] {android.R.id.text1},0);
                                    deviceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    CalcUtils.replaceAdapter(deviceSpinner, deviceAdapter);
                                    deviceSpinner.setOnItemSelectedListener(deviceSelectedListener);

                                }
                            }
                        }
                    }
                }else if(v.getId() == R.id.fragment_device_current_calculation_btnupdata){
                    // Recomputes needparam from the current unit in the same way as the unit
                    // listener, so the correct inputs are enabled again.
                    if(unitSpinner.getSelectedItem().toString().equals("KVAR")) {
                        needparam = new Integer[]{1, 2};
                    }else{
                        if(unitSpinner.getSelectedItem().toString().equals("HP")) {
                            needparam = new Integer[]{1, 2, 3, 4};
                        }else{
                            needparam = new Integer[]{1, 2, 3};
                        }
                    }
                    // Fields that are not needed are also cleared here, while the needed ones keep
                    // their values for editing.
                    setFieldsEnabled();
                    phaseSpinner.setEnabled(true);
                    voltageSpinner.setEnabled(true);
                    connectionSpinner.setEnabled(true);
                    unitSpinner.setEnabled(true);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(),"#Error：計算出錯",Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Parses only the inputs listed in needparam; the others stay 0. The result comes from
     * getDoublevalue, with powerData indices 3 and 2 passed as LPx and LPx1.
     */
    private double computeCurrent(int i,String case_phase, String case_volt, String case_coil, String case_unit) {
        double Load = 0,current_transformer = 0,powerFactor = 0,efficiency = 0;

        for (int index : needparam) {
            switch (index) {
                case 1:
                    Load = Double.parseDouble(loadInput.getText().toString());
                    break;
                case 2:
                    current_transformer = Double.parseDouble(factorInput.getText().toString());
                    break;
                case 3:
                    powerFactor = Double.parseDouble(powerFactorInput.getText().toString());
                    break;
                case 4:
                    efficiency = Double.parseDouble(efficiencyInput.getText().toString());
                    break;
                default:
                    break;
            }
        }
        // find_power_data is called twice with the same arguments, once for each index it
        // supplies.
        return getDoublevalue(i,case_phase, case_volt, case_coil, case_unit,Load,current_transformer,powerFactor,efficiency,find_power_data(case_phase, case_volt,case_coil)[3],find_power_data(case_phase, case_volt,case_coil)[2]);
    }

    /**
     * Checks each required input for empty or "0" through validateValue, whose list holds a pass
     * flag at index 0 and a message at index 1. It combines the flags with AND, so one failure
     * fails the whole check, and every failure message ends up in one toast.
     */
    private boolean validateInputs(Integer[] needparam) {
        errorMessage = new StringBuffer();
        errorMessage.append("請確認輸入参數\n");
        List<Object> temp =new ArrayList<>();
        boolean flag=true;
        for(int i=0;i<needparam.length;i++){
            boolean isValid;
            switch(needparam[i]){
                case 1:
                    temp = helper.validateValue("容量", loadInput.getText().toString().equals(""), loadInput.getText().toString().equals("0"));
                    isValid = (boolean) temp.get(0);
                    break;
                case 2:
                    temp = helper.validateValue("係數", factorInput.getText().toString().equals(""), factorInput.getText().toString().equals("0"));
                    isValid = (boolean) temp.get(0);
                    break;
                case 3:
                    temp = helper.validateValue("功因", powerFactorInput.getText().toString().equals(""), powerFactorInput.getText().toString().equals("0"));
                    isValid = (boolean) temp.get(0);
                    break;
                case 4:
                    temp = helper.validateValue("效率", efficiencyInput.getText().toString().equals(""), efficiencyInput.getText().toString().equals("0"));
                    isValid = (boolean) temp.get(0);
                    break;
                default:
                    // An unknown index counts as a failure.
                    isValid = false;
                    break;
            }
            if(!isValid){
                errorMessage.append(temp.get(1));
            }
            flag&=isValid;
        }
        if(!flag){
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
        }
        // The buffer is only used during this call, so it is dropped once the toast is shown.
        errorMessage = null;
        return flag;
    }

    /**
     * When a device rating is chosen, it reloads the type list (case 4) and the parallel size list
     * (case 5) for that rating, and rebuilds the wire sizes when a result exists.
     */
    AdapterView.OnItemSelectedListener deviceSelectedListener = new AdapterView.OnItemSelectedListener(){
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            try {
                Cursor selection=(Cursor)deviceSpinner.getSelectedItem();
                // selectedRating is the title1 text and is later parsed as a number in
                // refreshWireSize.
                selectedRating = selection.getString(selection.getColumnIndex("title1"));

                cursor = query(device_current_calculation_sql(4,0,0,0,selectedRating,"","",""));
                SimpleCursorAdapter ratingAdapter = new SimpleCursorAdapter(getActivity(),
                        R.layout.myspinner, cursor, new String[] {"title1"},new int[] {android.R.id.text1},0);
                ratingAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                CalcUtils.replaceAdapter(typeSpinner, ratingAdapter);

                cursor = query(device_current_calculation_sql(5,0,0,0,selectedRating,"","",""));
                // When there are no parallel sizes for this rating, the stale size and its
                // resultData slot are cleared, so the conduit area drops the parallel term.
                if (!cursor.moveToFirst()) {
                    conductorSize = null;
                    resultData[2] = 0;
                    updateConduitSpinner(resultData);
                }
                SimpleCursorAdapter sizeAdapter = new SimpleCursorAdapter(getActivity(),
                        R.layout.myspinner, cursor, new String[] {"title2"},new int[] {android.R.id.text1},0);
                sizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                CalcUtils.replaceAdapter(parallelSizeSpinner, sizeAdapter);
                // Case 6 fetches the row for the chosen parallel size. The loop overwrites
                // resultData[2] on each row, so the last row's column 3 wins.
                parallelSizeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        Cursor selection=(Cursor)parallelSizeSpinner.getSelectedItem();
                        conductorSize = selection.getString(selection.getColumnIndex("title2"));
                        cursor = query(device_current_calculation_sql(6,0,0,0,conductorSize,"","",""));
                        if (cursor.moveToFirst()) {
                            do {
                                resultData[2] = cursor.getDouble(3);
                            }while(cursor.moveToNext());
                        }
                        cursor.close();
                        updateConduitSpinner(resultData);
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) { }
                });
                if(calculated){
                    refreshWireSize();
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) { }
    };

    /**
     * Runs raw SQL without arguments, stores the cursor in the shared field and positions it on
     * the first row when rows exist. On failure it shows a toast and returns whatever cursor was
     * set, which is null if rawQuery itself threw.
     */
    private Cursor query(String t) {
        cursor = null;
        try {
            cursor = database.rawQuery(t, null);
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
            }
            cursor.getCount();
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(getActivity(),"#Error：getRawQuery",Toast.LENGTH_LONG).show();
        } finally {
            if (cursor != null) {
                cursor.moveToFirst();
            }
        }
        return cursor;
    }

    /**
     * Rebuilds the wire size list for the chosen rating. With no rating the current is taken as 0.
     * Case 7 is used for a bus bar and case 8 for cables, and the chosen size then feeds
     * resultData[0] and [1] for the conduit list.
     */
    private void refreshWireSize(){
        Double currentvalue;
        if(selectedRating==null){currentvalue=Double.parseDouble("0");}else{currentvalue=Double.parseDouble(selectedRating);}
        try {
            if(calculated){
                int cable_count=0;
                // Conductors per cable times the chosen count. For example, 3C at position 1 gives
                // 3 × 2 = 6. Without multi-cable, the plain count spinner value is used instead.
                cable_count=parseConductorCount(wireType)*(conductorCountSpinner.getSelectedItemPosition()+1);
                if(!multiCableCheckBox.isChecked()){
                    cable_count=countSpinner.getSelectedItemPosition()+1;
                }

                // The current is split across pipes. For example, a 400 A rating with pipe count
                // position 1 gives 400 / 2 = 200 A per pipe.
                if(installationMethod.equals("CU BUS BAR")){
                    cursor=query(device_current_calculation_sql(7,parseConductorCount(wireType),(currentvalue/(pipeCountSpinner.getSelectedItemPosition()+1)),0,installationMethod,"","",""));
                }else{
                    cursor=query(device_current_calculation_sql(8,0,cable_count,(currentvalue/(pipeCountSpinner.getSelectedItemPosition()+1)),pipe_type(pipeType),installationMethod,"",""));
                }
                // No matching size clears wireSpec and resultData[0], so updateConduitSpinner
                // shows a single blank conduit entry.
                if(!cursor.moveToFirst()){
                    wireSpec=null;
                    resultData[0]=0;
                    updateConduitSpinner(resultData);
                }
                SimpleCursorAdapter sizeAdapter = new SimpleCursorAdapter(getActivity(),
                        R.layout.myspinner, cursor, new String[] {"title3"},new int[] {android.R.id.text1},0);
                sizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                CalcUtils.replaceAdapter(wireSizeSpinner, sizeAdapter);
                // Case 9 looks up the chosen size for the current method and wire type. The last
                // row's column 3 becomes resultData[0], and the conductor count becomes
                // resultData[1].
                wireSizeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        Cursor selection=(Cursor)wireSizeSpinner.getSelectedItem();
                        wireSpec = selection.getString(selection.getColumnIndex("title3"));
                        cursor = query(device_current_calculation_sql(9,0,0,0,installationMethod,wireType,wireSpec,""));
                        resultData[0] = 0;
                        if (cursor.moveToFirst()){
                            do {
                                resultData[0] = cursor.getDouble(3);
                                resultData[1] = conductorCountSpinner.getSelectedItemPosition()+1;
                            }while (cursor.moveToNext());
                            Toast.makeText(getActivity(), "導線選用：\n\t" + installationMethod + " , " + wireType + " - " + wireSpec + " " + conductorCountSpinner.getSelectedItem().toString() + " - " + pipeCountSpinner.getSelectedItem().toString(), Toast.LENGTH_LONG).show();
                        }else{
                            resultData[0] = 0;
                        }
                        cursor.close();
                        updateConduitSpinner(resultData);
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) { }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(),"#Error：線徑選用出錯",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps a wire type label to conductors per cable: 1C/1ψ to 4C/4ψ give 1 to 4, "other" gives 1
     * and any other label gives 0.
     */
    private int parseConductorCount(String case_coil){
        int i=1;
        if(case_coil.equals("1C") || case_coil.equals("1ψ")){
            i=1;
        }else if(case_coil.equals("2C") || case_coil.equals("2ψ")){
            i=2;
        }else if(case_coil.equals("3C") || case_coil.equals("3ψ")){
            i=3;
        }else if(case_coil.equals("4C") || case_coil.equals("4ψ")){
            i=4;
        }else if(case_coil.equals("other")){
            i=1;
        }else{
            i=0;
        }
        return i;
    }

    /**
     * Does nothing for a bus bar. When there is no wire value, it shows one blank entry. Otherwise
     * it queries case 10 with the area ([0]×[1] + [2]×[3]) / find_LPx([1] + [3]); for example,
     * [0]=50, [1]=2 and no parallel give 100 / find_LPx(2).
     */
    private void updateConduitSpinner(double[] conduitparam){
        try {
            if(!installationMethod.equals("CU BUS BAR")) {
                if (resultData[0] == 0) {
                    ArrayAdapter<String> conduitAdapter = new ArrayAdapter<String>(getActivity(),
                            R.layout.myspinner, new String[]{""});
                    conduitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    CalcUtils.replaceAdapter(conduitSpinner, conduitAdapter);
                } else {
                    // The list stays empty until a wire spec, and with parallel on a parallel
                    // size, have been picked. Passing a null cursor gives the adapter no rows.
                    if(resultData==null || wireSpec==null || (conductorSize==null && resultData[3]!=0)){
                        cursor=null;
                    }else{
                        cursor = query(device_current_calculation_sql(10, 0, ((conduitparam[0] * conduitparam[1]) + (conduitparam[2] * conduitparam[3])) / find_LPx(conduitparam[1] + conduitparam[3]), 0, pipeType, "", "", ""));
                    }
                    SimpleCursorAdapter conduitAdapter = new SimpleCursorAdapter(getActivity(),
                            R.layout.myspinner, cursor, new String[]{"title2"}, new int[]{android.R.id.text1}, 0);
                    conduitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    CalcUtils.replaceAdapter(conduitSpinner, conduitAdapter);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(),"#Error：管徑選用出錯",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Picks the smallest conductor count that carries all conductors. For example, 3 + 1 = 4
     * conductors with 3C gives ceil(4/3) = 2, which is position 1. A bus bar divides by the
     * "other" value of 1.
     */
    private void selectConductorCount(int copperCount, int ironCount){
        // Skipped while the wire type is the empty string or the selected count item has empty
        // text.
        if(!"".equals(wireType) && !"".equals(conductorCountSpinner.getSelectedItem().toString())){
            if(installationMethod.equals("CU BUS BAR")){
                conductorCountSpinner.setSelection((int)Math.ceil((double)(copperCount+ironCount)/parseConductorCount("other"))-1,true);
            }else{
                conductorCountSpinner.setSelection((int)Math.ceil((double)(copperCount+ironCount)/parseConductorCount(wireType))-1,true);
            }
        }
    }

    /**
     * Disables and clears every input index from 1 to 4 that is missing from needparam, then
     * enables those present. For example, KVAR {1, 2} clears power factor and efficiency.
     */
    private void setFieldsEnabled() {
        List<Integer> difference = new ArrayList<>();
        for (int i=1;i<5;i++) {
            difference.add(i);
        }
        // Arrays.asList wraps the Integer array, so removeAll compares boxed values with the boxed
        // indices in the list.
        difference.removeAll(Arrays.asList(needparam));

        for (int num : difference) {
            switch (num) {
                case 1:
                    loadInput.setEnabled(false);
                    loadInput.setText("");
                    break;
                case 2:
                    factorInput.setEnabled(false);
                    factorInput.setText("");
                    break;
                case 3:
                    powerFactorInput.setEnabled(false);
                    powerFactorInput.setText("");
                    break;
                case 4:
                    efficiencyInput.setEnabled(false);
                    efficiencyInput.setText("");
                    break;
            }
        }
        for (int index : needparam) {
            switch (index) {
                case 1:
                    loadInput.setEnabled(true);
                    break;
                case 2:
                    factorInput.setEnabled(true);
                    break;
                case 3:
                    powerFactorInput.setEnabled(true);
                    break;
                case 4:
                    efficiencyInput.setEnabled(true);
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The lists' cursors and the database are opened again by onCreateView.
        CalcUtils.replaceAdapter(categorySpinner, null);
        CalcUtils.replaceAdapter(wireTypeSpinner, null);
        CalcUtils.replaceAdapter(pipeTypeSpinner, null);
        CalcUtils.replaceAdapter(deviceSpinner, null);
        CalcUtils.replaceAdapter(typeSpinner, null);
        CalcUtils.replaceAdapter(parallelSizeSpinner, null);
        CalcUtils.replaceAdapter(wireSizeSpinner, null);
        CalcUtils.replaceAdapter(conduitSpinner, null);
        // Closed last, after the adapters above have been replaced.
        dbManager.close();
    }

    static { System.loadLibrary("native-lib"); }
}
