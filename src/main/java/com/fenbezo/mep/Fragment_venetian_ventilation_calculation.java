/*
 * A calculator screen that reads a set of numeric input fields, checks them, sends them with a
 * pair of mode codes to a native routine, and appends each rounded result as a numbered entry in a
 * results box. A main radio group picks one of three modes. The third mode adds a sub-group. Each
 * choice rewrites the shared params array, which lists the active field codes. updateInputStates
 * then enables only those fields, and computeValue parses only those fields. The flow value is
 * scaled by a factor read from an encrypted database for the unit chosen in a spinner.
 * onCreateView opens that database before the spinner is filled, and onDestroyView closes it.
 */
package com.fenbezo.mep;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class Fragment_venetian_ventilation_calculation extends Fragment {
    private View rootView;
    /**
     * Builds SQL text in native code. Mode 0 feeds the spinner, whose rows expose a "title2"
     * column. Mode 1, keyed by the current title, is read at column index 4 as a multiplier.
     */
    private native String venetian_ventilation_calculation_sql(int mode, double value, String title, String arg1, String arg2, String arg3);
    /**
     * Native routine that turns the two mode codes and the six parsed inputs into one number.
     * Inputs that are not in params arrive as 0.0.
     */
    private native double getDoublevalue(int type, int subType, double width, double length, double area, double rate, double speed, double flow);

    static {
        // Runs once when the class loads, so both native methods are bound before any instance
        // calls them.
        System.loadLibrary("native-lib");
    }

    DBManager dbManager;
    SQLiteDatabase database;
    /**
     * Shared by queryCursor, computeValue and the spinner setup. The spinner's adapter keeps the
     * cursor passed to it, so computeValue can reassign and close this field without touching the
     * adapter's cursor.
     */
    Cursor cursor;
    CalcUtils checker;
    //UI
    Spinner flowUnitSpinner;
    /**
     * Unit label of the selected spinner row. It is set in onItemSelected, passed to the mode-1
     * query and printed after the flow value, and stays null until the spinner reports a
     * selection.
     */
    String title;
    /**
     * Rebuilt on each validateInputs call and set back to null when that call ends.
     */
    StringBuffer errorMsg;
    TableRow sub0_0;
    //參數:--------------------
    //widthInput-1, lengthInput-2, areaInput-3, rateInput-4, speedInput-5, 風量-6
    EditText widthInput,lengthInput,areaInput,rateInput,speedInput,flowInput;
    EditText resultText;
    RadioGroup rg0_0,rg1_0;
    RadioButton rb0_1,rb0_2,rb0_3,rb1_1,rb1_2;
    Button btnOK,btnCls;
    /**
     * Numbers each appended result. Clear resets it to 0, so the next result is "(1)".
     */
    int count=0;
    /**
     * Codes of the fields active in the current mode. It is null until the first radio selection
     * in onCreateView, and both updateInputStates and computeValue iterate over it.
     */
    Integer params[]=null;

    /**
     * Fields not listed in params stay 0.0. For params {4,5,6} with rate 50, speed 2.5 and flow
     * 1000, width, length and area are passed as 0.0 and flow is passed as 1000 times the stored
     * factor. Text that is not a number makes parseDouble throw, and btnCall's catch handles that.
     */
    private double computeValue(int rbtype1, int rbtype2){
        double widthInput_ = 0.0;
        double lengthInput_ = 0.0;
        double areaInput_ = 0.0;
        double rateInput_ = 0.0;
        double speedInput_ = 0.0;
        double flowInput_ = 0.0;

        for(int p:params){
            switch (p){
                case 1:
                    widthInput_ = Double.parseDouble(widthInput.getText().toString());
                    break;
                case 2:
                    lengthInput_ = Double.parseDouble(lengthInput.getText().toString());
                    break;
                case 3:
                    areaInput_ = Double.parseDouble(areaInput.getText().toString());
                    break;
                case 4:
                    rateInput_ = Double.parseDouble(rateInput.getText().toString());
                    break;
                case 5:
                    speedInput_ = Double.parseDouble(speedInput.getText().toString());
                    break;
                case 6:
                    // Queries again on every call, so the factor always matches the unit selected
                    // at that moment.
                    cursor = queryCursor(venetian_ventilation_calculation_sql(1,0,title,"","",""));
                    if(cursor.moveToFirst()){
                        cursor.moveToFirst();
                        // Each row overwrites flowInput_, so when several rows match, the last
                        // row's factor is the one used.
                        do {
                            flowInput_ = Double.parseDouble(flowInput.getText().toString()) * cursor.getDouble(4);
                        } while (cursor.moveToNext());
                    }
                    // Closes this query's cursor; the field is left pointing at a closed cursor.
                    cursor.close();
                    break;
            }
        }
        return getDoublevalue(rbtype1, rbtype2, widthInput_, lengthInput_, areaInput_, rateInput_, speedInput_, flowInput_);
    }

    /**
     * Runs the SQL with no bind arguments and returns the cursor positioned on its first row when
     * there are rows. On an exception it shows a toast and returns whatever the field holds.
     */
    private Cursor queryCursor(String sql) {
        cursor = null;
        try {
            cursor = database.rawQuery(sql, null);
            if (cursor.moveToFirst()) {cursor.moveToFirst(); }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(),"#Error：getRawQuery",Toast.LENGTH_LONG).show();
        } finally {
            if (cursor.moveToFirst()) {}
        }
        return cursor;
    }

    /**
     * Reads the checked id from rg0_0, not from the callback argument. Each branch sets params
     * before calling updateInputStates, because that method iterates over params.
     */
    private RadioGroup.OnCheckedChangeListener rgListener = new RadioGroup.OnCheckedChangeListener(){
        public void onCheckedChanged(RadioGroup g,int rbtnID0){
                int rbType = rg0_0.getCheckedRadioButtonId();
                if(rbType==R.id.fragment_venetian_ventilation_calculation_rgroup0_1)
                {
                    sub0_0.setVisibility(View.GONE);
                    params = new Integer[]{4, 5, 6};//百葉面積計算
                    updateInputStates();
                }else if(rbType==R.id.fragment_venetian_ventilation_calculation_rgroup0_2)
                {
                    params = new Integer[]{1, 4, 5, 6};//長邊計算
                    sub0_0.setVisibility(View.GONE);
                    updateInputStates();
                }else if(rbType==R.id.fragment_venetian_ventilation_calculation_rgroup0_3)
                {
                    // Unchecks both sub-options, so in this mode the user must pick length×width
                    // or area before calculating. Until then only rate and speed stay enabled.
                    rb1_1.setChecked(false);
                    rb1_2.setChecked(false);
                    sub0_0.setVisibility(View.VISIBLE);
                    params = new Integer[]{4, 5};//初始化
                    updateInputStates();
                }
        }
    };

    /**
     * Acts only while the third main option is checked. If no sub-button is checked, neither
     * branch matches and params keeps its previous value.
     */
    private RadioGroup.OnCheckedChangeListener sub_rgListener = new RadioGroup.OnCheckedChangeListener(){
        public void onCheckedChanged(RadioGroup g,int rbtnID1){
            int rbType2 = rg1_0.getCheckedRadioButtonId();
            if (rb0_3.isChecked() == true) {
                if (rbType2 == R.id.fragment_venetian_ventilation_calculation_rgroup1_1)
                {
                    params = new Integer[]{1, 2, 4, 5};//寬x長計算面積
                }else if (rbType2 == R.id.fragment_venetian_ventilation_calculation_rgroup1_2)
                {
                    params = new Integer[]{3, 4, 5};//已知面積
                }
                updateInputStates();
            }
        }
    };

    /**
     * Disables and empties every field missing from params, then enables the fields in params. For
     * example, params {1,4,5,6} disables and clears length and area (codes 2 and 3) and leaves the
     * others enabled.
     */
    private void updateInputStates(){
        List<Integer> allIdList = new ArrayList();
        for(int i=1;i<7;i++){
            allIdList.add(i);
        }
        // removeAll matches by equals, so the Integer values in params remove the equal boxed
        // values 1 to 6 from the list.
        allIdList.removeAll(Arrays.asList(params));

        for(int p:allIdList){
            switch (p){
                case 1:widthInput.setEnabled(false);widthInput.setText("");break;
                case 2:lengthInput.setEnabled(false);lengthInput.setText("");break;
                case 3:areaInput.setEnabled(false);areaInput.setText("");break;
                case 4:rateInput.setEnabled(false);rateInput.setText("");break;
                case 5:speedInput.setEnabled(false);speedInput.setText("");break;
                // The unit spinner follows the flow field, so a unit can only be chosen while a
                // flow value is an input.
                case 6:flowInput.setEnabled(false);flowInput.setText("");flowUnitSpinner.setEnabled(false);break;
            }
        }

        for(int p:params){
            switch (p){
                case 1:widthInput.setEnabled(true);break;
                case 2:lengthInput.setEnabled(true);break;
                case 3:areaInput.setEnabled(true);break;
                case 4:rateInput.setEnabled(true);break;
                case 5:speedInput.setEnabled(true);break;
                case 6:flowInput.setEnabled(true);flowUnitSpinner.setEnabled(true);break;
            }
        }
    }

    /**
     * One listener serves both buttons and branches on the view id. The mode-code pairs sent to
     * computeValue are (1,1) and (1,2) for the first option, (2,0) for the second, and (3,1) or
     * (3,2) for the third.
     */
    private View.OnClickListener btnCall = new View.OnClickListener() {
        public void onClick(View src) {
        try {
            if (src.getId() == R.id.fragment_venetian_ventilation_calculation_btnOK) {
                switch (rg0_0.getCheckedRadioButtonId())
                {
                    case R.id.fragment_venetian_ventilation_calculation_rgroup0_1://百葉面積計算
                        if(validateInputs(params)){
                            resultText.setVisibility(View.VISIBLE);
                            count += 1;
                            // computeValue runs twice here, once per result, and each run repeats
                            // the flow-factor query. Each result is rounded to two places by
                            // checker.roundDouble.
                            resultText.append("\n\t(" + count + ") " + "計算內容：" + "\n\t\t#選用 百葉面積\n\t\t通風率：" + rateInput.getText().toString() + " %  ,  風速：" + speedInput.getText().toString() +" m/s\n\t\t風量：" + flowInput.getText().toString() + " " + title + "\n\t\t\n\t\t" + "淨面積：" + checker.roundDouble(computeValue(1, 1), 2) + "   (M2)" + /*換列*/"\n\t\t" + "通風面積：" + checker.roundDouble(computeValue(1, 2), 2) + "   (M2)" + "\n");
                            resultText.append("----------------------------------------------");
                            Toast.makeText(getActivity(), "(" + count + ")" + " 計算完成", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.fragment_venetian_ventilation_calculation_rgroup0_2://百葉長寬計算
                        if(validateInputs(params)){
                            resultText.setVisibility(View.VISIBLE);

                            count += 1;
                            // The second option returns one value from code pair (2,0), using
                            // width, rate, speed and flow.
                            resultText.append("\n\t(" + count + ") " + "計算內容：" + "\n\t\t#選用 百葉長寬\n\t\t" + "寬邊 X：" + widthInput.getText().toString() + " M" + "\n\t\t通風率：" + rateInput.getText().toString() + " %  ,  風速：" + speedInput.getText().toString() +" m/s\n\t\t風量：" + flowInput.getText().toString() + " " + title + "\n\t\t\n\t\t" + "長邊 Y：" + checker.roundDouble(computeValue(2, 0), 2) + "   (M)" + "\n");
                            resultText.append("----------------------------------------------");
                            Toast.makeText(getActivity(), "(" + count + ")" + " 計算完成", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.fragment_venetian_ventilation_calculation_rgroup0_3://百葉風量計算
                        // In the third option the sub-choice selects both the params set, already
                        // set by sub_rgListener, and the second mode code.
                        if(rb1_1.isChecked() == true){
                            if(validateInputs(params)){
                                resultText.setVisibility(View.VISIBLE);
                                count += 1;
                                resultText.append("\n\t(" + count + ") " + "計算內容：" + "\n\t\t#選用 百葉風量" + " - 長寬" + "\n\t\t" + "寬邊 X：" + widthInput.getText().toString() + " M" + "  ,  " + "長邊 Y：" + lengthInput.getText().toString() + " M" + "  ,  " + "\n\t\t通風率：" + rateInput.getText().toString() + " %  ,  風速：" + speedInput.getText().toString() +" m/s" + "\n\t\t" + "\n\t\t風量：" + checker.roundDouble(computeValue(3, 1), 2) + "   (CMH)" +  "\n");
                                resultText.append("----------------------------------------------");
                                Toast.makeText(getActivity(), "(" + count + ")" + " 計算完成", Toast.LENGTH_SHORT).show();
                            }
                        }else if(rb1_2.isChecked() == true)
                        {
                            if(validateInputs(params)){
                                resultText.setVisibility(View.VISIBLE);
                                count += 1;
                                resultText.append("\n\t(" + count + ") " + "計算內容：" + "\n\t\t#選用 百葉風量" + " - 面積" + "\n\t\t" + "A：" + areaInput.getText().toString() + " M2 " + "\n\t\t通風率：" + rateInput.getText().toString() + " %  ,  風速：" + speedInput.getText().toString() +" m/s\n\t\t" + "\n\t\t風量：" + checker.roundDouble(computeValue(3, 2), 2) + "   (CMH)" +  "\n");
                                resultText.append("----------------------------------------------");
                                Toast.makeText(getActivity(), "(" + count + ")" + " 計算完成", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(getActivity(), "請選擇長寬或面積計算", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Reached when no main option is checked.
                    default:Toast.makeText(getActivity(), "請選擇参數", Toast.LENGTH_LONG).show();break;
                }
            } else if (src.getId() == R.id.fragment_venetian_ventilation_calculation_btnCls) {
                // Clearing resets the numbering so the next result starts again at (1).
                count = 0;
                resultText.setText("");
                resultText.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "#Error：計算出錯", Toast.LENGTH_LONG).show();
        }
        }
    };

    /**
     * Checks every listed field even after one fails, so the toast lists all problems at once.
     * Only empty text and the exact text "0" are passed in as failures; "0.0" or "abc" get past
     * this check. validateValue returns a list holding the Boolean at index 0 and the message at
     * index 1.
     */
    private boolean validateInputs(Integer[] params){
        errorMsg = new StringBuffer();
        errorMsg.append("請確認輸入参數" + "\n");
        List results = new ArrayList();
        boolean allValid = true;

        for(int i=0;i<params.length;i++){
            boolean isValid = false;
            switch (params[i]){
                case 1:
                    results = checker.validateValue("寬度", widthInput.getText().toString().equals(""), widthInput.getText().toString().equals("0"));
                    isValid = (Boolean) results.get(0);
                    break;
                case 2:
                    results = checker.validateValue("長度", lengthInput.getText().toString().equals(""), lengthInput.getText().toString().equals("0"));
                    isValid = (Boolean) results.get(0);
                    break;
                case 3:
                    results = checker.validateValue("面積", areaInput.getText().toString().equals(""), areaInput.getText().toString().equals("0"));
                    isValid = (Boolean) results.get(0);
                    break;
                case 4:
                    results = checker.validateValue("通風率", rateInput.getText().toString().equals(""), rateInput.getText().toString().equals("0"));
                    isValid = (Boolean) results.get(0);
                    break;
                case 5:
                    results = checker.validateValue("風速", speedInput.getText().toString().equals(""), speedInput.getText().toString().equals("0"));
                    isValid = (Boolean) results.get(0);
                    break;
                case 6:
                    results = checker.validateValue("風量", flowInput.getText().toString().equals(""), flowInput.getText().toString().equals("0"));
                    isValid = (Boolean) results.get(0);
                    break;
            }
            if(isValid==false){
                errorMsg.append(results.get(1));
            }
            // Accumulates the per-field result, so a single failing field makes the whole call
            // return false.
            allValid = allValid & isValid;
        }
        if(allValid==false){ Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show(); }
        errorMsg = null;
        return allValid;
    }

    /**
     * The database must be open before the spinner query runs, and the view references must be
     * found before the listeners can use them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_venetian_ventilation_calculation, container, false);
        // Loads SQLCipher's native libraries before DBManager opens the encrypted database.
        SQLiteDatabase.loadLibs(getActivity());
        //加載DB
        dbManager = new DBManager(getActivity());
        dbManager.openDefaultDatabase(getActivity());
        database = dbManager.getDatabase();
        checker = new CalcUtils();
        //----
        sub0_0  = (TableRow) rootView.findViewById(R.id.fragment_venetian_ventilation_calculation_tr1);
        //----
        widthInput = (EditText) rootView.findViewById(R.id.fragment_venetian_ventilation_calculation_editText1);//W
        lengthInput = (EditText) rootView.findViewById(R.id.fragment_venetian_ventilation_calculation_editText2);//L
        areaInput = (EditText) rootView.findViewById(R.id.fragment_venetian_ventilation_calculation_editText3);//A
        rateInput = (EditText) rootView.findViewById(R.id.fragment_venetian_ventilation_calculation_editText4);//rate
        speedInput = (EditText) rootView.findViewById(R.id.fragment_venetian_ventilation_calculation_editText5);//speed
        flowInput = (EditText) rootView.findViewById(R.id.fragment_venetian_ventilation_calculation_editText6);//Q
        //----spinner
        flowUnitSpinner = (Spinner) rootView.findViewById(R.id.fragment_venetian_ventilation_calculation_sp0_1);
        try {
            // The mode-0 cursor becomes the spinner adapter's data source and is not closed here.
            cursor = queryCursor(
                    venetian_ventilation_calculation_sql(0,0,"","","",""));
            SimpleCursorAdapter spinnerAdapter = new SimpleCursorAdapter(
                    getActivity(),
                    R.layout.myspinner,
                    cursor,
                    new String[]{"title2"},
                    new int[]{android.R.id.text1},
                    0);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            flowUnitSpinner.setAdapter(spinnerAdapter);
            flowUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                public void onItemSelected(AdapterView adapter, View v, int i, long lng) {
                    // The adapter's selected item is its cursor moved to the selected row, so the
                    // "title2" column can be read directly.
                    Cursor selection = (Cursor) flowUnitSpinner.getSelectedItem();
                    title = selection.getString(selection.getColumnIndex("title2"));
                }
                public void onNothingSelected(AdapterView arg0) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "#Error：畫面初始化", Toast.LENGTH_LONG).show();
        }

        resultText = (EditText) rootView.findViewById(R.id.fragment_venetian_ventilation_calculation_editText7);
        //----rgroup
            rg0_0 = (RadioGroup) rootView.findViewById(R.id.fragment_venetian_ventilation_calculation_rgroup0_0);
            rb0_1 = (RadioButton) rootView.findViewById(R.id.fragment_venetian_ventilation_calculation_rgroup0_1);//sub0:百葉面積
            rb0_2 = (RadioButton) rootView.findViewById(R.id.fragment_venetian_ventilation_calculation_rgroup0_2);//sub0:百葉長寬
            rb0_3 = (RadioButton) rootView.findViewById(R.id.fragment_venetian_ventilation_calculation_rgroup0_3);//sub0:百葉風量
            //---
            rg1_0 = (RadioGroup)rootView.findViewById(R.id.fragment_venetian_ventilation_calculation_rgroup1_0);
            rb1_1 = (RadioButton) rootView.findViewById(R.id.fragment_venetian_ventilation_calculation_rgroup1_1);//sub1:長x寬
            rb1_2 = (RadioButton) rootView.findViewById(R.id.fragment_venetian_ventilation_calculation_rgroup1_2);//sub1:面積
            // Both listeners are attached before the initial check below, so that check triggers
            // rgListener. That sets params to {4,5,6}, hides the sub-row and sets the field
            // states.
            rg1_0.setOnCheckedChangeListener(sub_rgListener);
            rg0_0.setOnCheckedChangeListener(rgListener);
            rb0_1.setChecked(true);//初始化選中
        //----
        btnOK = (Button) rootView.findViewById(R.id.fragment_venetian_ventilation_calculation_btnOK);//Confirm
        btnCls = (Button)  rootView.findViewById(R.id.fragment_venetian_ventilation_calculation_btnCls);//Clear
        btnOK.setOnClickListener(btnCall);
        btnCls.setOnClickListener(btnCall);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The spinner's cursor and the database are opened again by onCreateView.
        CalcUtils.replaceAdapter(flowUnitSpinner, null);
        dbManager.close();
    }
}
