/*
 * An Android fragment that either sizes an air duct or computes air velocity, in one of four modes
 * picked by radio buttons: rectangular width from flow, velocity and height; round diameter from
 * flow and velocity; velocity from flow, width and height; and velocity from flow and diameter.
 * Choosing a mode stores the numbers of the input fields that mode needs in requiredFields.
 * updateInputEnabled, validateInputs and calculate all read that array. Pressing OK validates
 * those fields, passes their values to a native routine, and appends a numbered result block to
 * editText6. Pressing clear resets the count and hides that log.
 */
package com.fenbezo.mep;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class Fragment_duct_size_calculation extends Fragment
{
    private View rootView;

    /**
     * Fields are numbered 1 to 5 throughout, matching editText1 to editText5: 1 is flow Q in CMH,
     * 2 is width W in mm, 3 is height H in mm, 4 is diameter D in mm and 5 is velocity V in m/s;
     * editText6 is the output log.
     */
    EditText
            editText1;
    EditText
            editText2;
    EditText
            editText3;
    EditText
            editText4;
    EditText
            editText5;
    EditText
            editText6;
    /**
     * The checked button's id drives two things: which fields modeListener marks as required, and
     * which branch of the OK handler runs.
     */
    RadioGroup
            modeGroup;
    RadioButton
            rgroup1;
    RadioButton
            rgroup2;
    RadioButton
            rgroup3;
    RadioButton
            rgroup4;
    Button
            btnOK;
    Button
            btnCls;

    /**
     * Holds 1-based field numbers for the current mode and stays null until modeListener first
     * runs; every method that iterates it depends on a mode having been selected.
     */
    Integer[]
            requiredFields = null;
    /**
     * Rebuilt at the start of each validateInputs call and set back to null when that call ends.
     */
    StringBuffer
            errorMessage;

    //計算器選項
    CalcUtils
            helper;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public Fragment_duct_size_calculation()
    {
    }


    /**
     * Inflates the layout, looks up every widget, creates the CalcUtils helper and attaches the
     * listeners before returning the root view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState)
    {
        //加入版面及按鈕到Fragment
        rootView = inflater.inflate(R.layout.fragment_duct_size_calculation, container, false);

        //計算公式常用選項
        helper = new CalcUtils();

        //設定元件
        editText1 = (EditText) rootView.findViewById(R.id.fragment_duct_size_calculation_editText1);
        editText2 = (EditText) rootView.findViewById(R.id.fragment_duct_size_calculation_editText2);
        editText3 = (EditText) rootView.findViewById(R.id.fragment_duct_size_calculation_editText3);
        editText4 = (EditText) rootView.findViewById(R.id.fragment_duct_size_calculation_editText4);
        editText5 = (EditText) rootView.findViewById(R.id.fragment_duct_size_calculation_editText5);
        editText6 = (EditText) rootView.findViewById(R.id.fragment_duct_size_calculation_editText6);

        modeGroup = (RadioGroup) rootView.findViewById(R.id.fragment_duct_size_calculation_rgroup0);
        rgroup1 = (RadioButton) rootView.findViewById(R.id.fragment_duct_size_calculation_rgroup1);
        rgroup2 = (RadioButton) rootView.findViewById(R.id.fragment_duct_size_calculation_rgroup2);
        rgroup3 = (RadioButton) rootView.findViewById(R.id.fragment_duct_size_calculation_rgroup3);
        rgroup4 = (RadioButton) rootView.findViewById(R.id.fragment_duct_size_calculation_rgroup4);

        // The listener is registered before rgroup1 is checked, so that the check can fire it and
        // fill requiredFields for the first mode.
        modeGroup.setOnCheckedChangeListener(modeListener);
        rgroup1.setChecked(true);

        btnOK = (Button) rootView.findViewById(R.id.fragment_duct_size_calculation_btnOK);
        btnCls = (Button) rootView.findViewById(R.id.fragment_duct_size_calculation_btnCls);

        // Both buttons share one listener, which tells them apart by view id.
        btnOK.setOnClickListener(buttonListener);
        btnCls.setOnClickListener(buttonListener);

        return rootView;
    }

    //計算次數
    int calcCount = 0;
    /**
     * Maps the selected mode to the fields it needs; for example, rgroup2 gives {1, 5}, so width,
     * height and diameter are cleared and disabled. The listener reads the group's current checked
     * id rather than checkedId. If no id matches, requiredFields keeps its previous value.
     */
    private RadioGroup.OnCheckedChangeListener modeListener = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            int selectedId = modeGroup.getCheckedRadioButtonId();
            if (selectedId == R.id.fragment_duct_size_calculation_rgroup1)
            {
                requiredFields = new Integer[]{1, 3, 5};
            }
            else if (selectedId == R.id.fragment_duct_size_calculation_rgroup2)
            {
                requiredFields = new Integer[]{1, 5};
            }
            else if (selectedId == R.id.fragment_duct_size_calculation_rgroup3)
            {
                requiredFields = new Integer[]{1, 2, 3};
            }
            else if (selectedId == R.id.fragment_duct_size_calculation_rgroup4)
            {
                requiredFields = new Integer[]{1, 4};
            }
            // Runs after every mode change so that the enabled state of the fields always matches
            // the new requiredFields.
            updateInputEnabled();
        }
    };

    private View.OnClickListener buttonListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Parse failures, such as text that Double.parseDouble rejects, and any exception from
            // the native call are all caught below and reported with one generic toast.
            try
            {
                if (v.getId() == R.id.fragment_duct_size_calculation_btnOK)
                {
                    // This switch uses the same radio id that set requiredFields, so the validated
                    // fields match the branch being run.
                    switch (modeGroup.getCheckedRadioButtonId())
                    {
                        case R.id.fragment_duct_size_calculation_rgroup1:
                            //選用 尺寸-方形風管
                            //需要:風量（1）V（5）高邊（3）
                            //可以計算:W、W/H ratio、suggest
                            if (validateInputs(requiredFields)) {
                                editText6.setVisibility(View.VISIBLE);
                                //內部判定W與計算距離備註Suggest資訊
                                double innerV = calculate(1, 0);
                                double c2ratio = innerV / Double.parseDouble(editText3.getText().toString());
                                String suggestInfo = getSuggest(innerV, c2ratio, Double.parseDouble(editText3.getText().toString()));

                                // The counter rises only after a successful calculation, so result
                                // blocks are numbered 1, 2, 3 and so on until clear resets it.
                                calcCount++;
                                //顯示全部計算結果，當尺寸有過大、非標準結果也要顯示讓使用者知道
                                editText6.append("\n" + "\t" + "(" + calcCount + ") 計算內容：" +
                                        "\n\t\t#選用 尺寸-方形風管" +
                                        "\n\t\tQ：" + editText1.getText().toString() + " CMH  ,  V：" + editText5.getText().toString() + " m/s" +
                                        "\n\t\t高邊 H：" + editText3.getText().toString() + " mm" +
                                        "\n\t\t寬邊 W：" + helper.roundDouble(innerV, 2) + "   (mm)" +
                                        "\n\t\t寬高比：" + helper.roundDouble(c2ratio, 2) + "   (W/H)     →    " + suggestInfo +
                                        "\n");

                                // A dashed line separates consecutive result blocks in the log.
                                editText6.append("----------------------------------------------");

                                Toast.makeText(getActivity(), "(" + calcCount + ") 計算完成", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case R.id.fragment_duct_size_calculation_rgroup2:
                            //選用 尺寸-圓形風管
                            //需要:風量（1）V（5）
                            if (validateInputs(requiredFields))
                            {
                                editText6.setVisibility(View.VISIBLE);
                                // Mode 2 uses only flow and velocity; the result is shown as
                                // diameter D in mm.
                                double D_mm = calculate(2, 0);
                                calcCount++;
                                editText6.append("\n" + "\t" + "(" + calcCount + ") 計算內容：" +
                                        "\n\t\t#選用 尺寸-圓形風管" +
                                        "\n\t\tQ：" + editText1.getText().toString() + " CMH  ,  V：" + editText5.getText().toString() + " m/s" +
                                        "\n\t\t直徑 D：" + helper.roundDouble(D_mm, 2) + "   (mm)" +
                                        "\n");
                                editText6.append("----------------------------------------------");

                                Toast.makeText(getActivity(), "(" + calcCount + ") 計算完成", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case R.id.fragment_duct_size_calculation_rgroup3:
                            //選用 風速-方形風管
                            //需要:風量(1)、W(2)與H(3)
                            //可以計算:風速V
                            if (validateInputs(requiredFields))
                            {
                                editText6.setVisibility(View.VISIBLE);
                                // Mode 3 reads flow, width and height. The velocity is shown in
                                // m/s and again after helper converts it to fpm.
                                double V_ms = calculate(3, 0);

                                calcCount++;
                                editText6.append("\n" + "\t" + "(" + calcCount + ") 計算內容：" +
                                        "\n\t\t#選用 風速-方形風管" +
                                        "\n\t\tQ：" + editText1.getText().toString() + " CMH  ,  " +
                                        "\n\t\t寬邊 W：" + editText2.getText().toString() + " mm" +
                                        "\n\t\t高邊 H：" + editText3.getText().toString() + " mm" +
                                        "\n\t\t風速 V：" + helper.roundDouble(V_ms, 2) + "   (m/s)" +
                                        "\n\t\t風速 V：" + helper.roundDouble(helper.convertFlowUnit("m/s", "fpm", V_ms), 2) + "   (FPM)" +
                                        "\n");
                                editText6.append("----------------------------------------------");

                                Toast.makeText(getActivity(), "(" + calcCount + ") 計算完成", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case R.id.fragment_duct_size_calculation_rgroup4:
                            //選用 風速-圓形風管
                            //需要:風量(1)、D(4)
                            //可以計算:風速V
                            if (validateInputs(requiredFields))
                            {
                                editText6.setVisibility(View.VISIBLE);
                                // Mode 4 reads flow and diameter and shows the velocity only in
                                // m/s.
                                double V_ms = calculate(4, 0);
                                calcCount++;
                                editText6.append("\n" + "\t" + "(" + calcCount + ") 計算內容：" +
                                        "\n\t\t#選用 風速-圓形風管" +
                                        "\n\t\tQ：" + editText1.getText().toString() + " CMH  ,  " +
                                        "\n\t\t直徑 D：" + editText4.getText().toString() + " mm" +
                                        "\n\t\t風速 V：" + helper.roundDouble(V_ms, 2) + "   (m/s)" +
                                        "\n");
                                editText6.append("----------------------------------------------");

                                Toast.makeText(getActivity(), "(" + calcCount + ") 計算完成", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        // Reached when no button is checked, for example if
                        // getCheckedRadioButtonId returns -1.
                        default:
                            Toast.makeText(getActivity(), "請輸入参數", Toast.LENGTH_SHORT).show();
                    }
                }
                else if (v.getId() == R.id.fragment_duct_size_calculation_btnCls)
                {
                    // Clear only resets the counter and the log; the input fields and the selected
                    // mode keep their values.
                    calcCount = 0;
                    editText6.setText("");
                    editText6.setVisibility(View.INVISIBLE);
                }
            }
            catch (Exception er)
            {
                er.printStackTrace();
                Toast.makeText(getActivity(), "#Error：計算出錯", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Parses only the fields listed in requiredFields and leaves the others at 0.0, then hands all
     * five values to the native routine with the mode number. For example, in mode 2 with {1, 5},
     * input1 is Q, input5 is V, and inputs 2 to 4 are 0.0. The callers shown always pass 0 as
     * optionId.
     */
    private double calculate(int mode, int optionId){
        double input1 = 0.0, input2 = 0.0, input3 = 0.0, input4 = 0.0, input5 = 0.0;

        // Parsing happens again here rather than reusing validateInputs, so a value that passed
        // the empty and "0" checks can still throw NumberFormatException, which the caller
        // catches.
        for (int i : this.requiredFields
             ) switch (i)
        {
            case 1:
                input1 = Double.parseDouble(editText1.getText().toString());
                break;

            case 2:
                input2 = Double.parseDouble(editText2.getText().toString());
                break;

            case 3:
                input3 = Double.parseDouble(editText3.getText().toString());
                break;

            case 4:
                input4 = Double.parseDouble(editText4.getText().toString());
                break;

            case 5:
                input5 = Double.parseDouble(editText5.getText().toString());
                break;
        }

        //Calculate with mode, option and return value;
        return getDoublevalue(mode, optionId, input1, input2, input3, input4, input5);
    }

    /**
     * Disables and clears every field not in requiredFields, then enables the required ones. For
     * example, {1, 3, 5} disables fields 2 and 4.
     */
    private void updateInputEnabled()
    {
        List<Integer> onlyDisableFields = new ArrayList<Integer>();
        for (int i = 1 ; i < 6 ; ++i) onlyDisableFields.add(i);
        // Arrays.asList on an Integer[] gives a List<Integer>, so removeAll matches the boxed
        // numbers by equals.
        onlyDisableFields.removeAll(Arrays.asList(requiredFields));

        for (int i : onlyDisableFields) {
            switch (i) {
                case 1:
                    editText1.setEnabled(false);
                    // Clearing the text means values typed in an earlier mode are not left behind
                    // in fields that are now disabled.
                    editText1.setText("");
                    break;

                case 2:
                    editText2.setEnabled(false);
                    editText2.setText("");
                    break;

                case 3:
                    editText3.setEnabled(false);
                    editText3.setText("");
                    break;

                case 4:
                    editText4.setEnabled(false);
                    editText4.setText("");
                    break;

                case 5:
                    editText5.setEnabled(false);
                    editText5.setText("");
                    break;
            }
        };

        // Fields that become enabled keep any text they already hold.
        for (int i : requiredFields)
        {
            switch (i)
            {
                case 1:
                    editText1.setEnabled(true);
                    break;

                case 2:
                    editText2.setEnabled(true);
                    break;

                case 3:
                    editText3.setEnabled(true);
                    break;

                case 4:
                    editText4.setEnabled(true);
                    break;

                case 5:
                    editText5.setEnabled(true);
                    break;
            }
        }
    }

    /**
     * Checks every required field rather than stopping at the first failure, so one toast can list
     * every problem. Each helper call returns a list whose element 0 is the pass flag and whose
     * element 1 is the message appended on failure.
     */
    private boolean validateInputs (Integer[] requiredInputs){
        errorMessage = new StringBuffer("請確認輸入参數" + "\n");
        List<Object> buf = new ArrayList<Object>();
        boolean checkInputSuccess = true;
        for (int i = 0; i < requiredInputs.length ; ++i)
        {
            boolean result = false;
            switch (requiredInputs[i])
            {
                case 1:
                    // Only two conditions are passed to the helper: the text is empty, or the text
                    // is exactly "0". Text such as "0.0" or "00" is not flagged at this point.
                    buf = helper.validateValue("風量", editText1.getText().toString().equals(""), editText1.getText().toString().equals("0"));
                    result = (boolean) buf.get(0);
                    break;
                case 2:
                    buf = helper.validateValue("寬邊", editText2.getText().toString().equals(""), editText2.getText().toString().equals("0"));
                    result = (boolean) buf.get(0);
                    break;
                case 3:
                    buf = helper.validateValue("高邊", editText3.getText().toString().equals(""), editText3.getText().toString().equals("0"));
                    result = (boolean) buf.get(0);
                    break;
                case 4:
                    buf = helper.validateValue("直徑", editText4.getText().toString().equals(""), editText4.getText().toString().equals("0"));
                    result = (boolean) buf.get(0);
                    break;
                case 5:
                    buf = helper.validateValue("空氣流速", editText5.getText().toString().equals(""), editText5.getText().toString().equals("0"));
                    result = (boolean) buf.get(0);
                    break;
            }
            if (!result) errorMessage.append(buf.get(1));
            // The overall result turns false as soon as any field fails and stays false for the
            // rest of the loop.
            checkInputSuccess &= result;
        }
        // The toast shows the header line followed by the messages of every failing field.
        if (!checkInputSuccess) Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
        errorMessage = null;
        return checkInputSuccess;
    }

    /**
     * Both methods are implemented in the native library loaded below. getDoublevalue returns the
     * result for the chosen mode, and getSuggest returns the note text for the rectangular width
     * mode.
     */
    private native double getDoublevalue(int mode, int optionId, double input1, double input2, double input3, double input4, double input5);
    private native String getSuggest(double refOne, double refTwo, double refThree);
    static {
        // The static initializer loads the library when the class is initialized, before any
        // native method can be called; if loading fails, an UnsatisfiedLinkError is thrown.
        System.loadLibrary("native-lib");
    }
}
