/*
 * Calculates power-factor correction capacitor sizes from six numeric inputs and appends a
 * numbered report to a result box. onCreateView binds the inputs, the result box and two buttons
 * to one shared click listener. On OK the listener enables all six fields through
 * updateInputStates and rejects blank or "0" entries in validateInputs. It then range-checks the
 * power factors and voltages and makes four calculateCapacitance calls. Each of those calls
 * reparses the fields and hands them, with a step code and a prior result, to the native
 * getDoublevalue. Clear resets the counter and hides the report, and any exception in either path
 * is caught and shown as a generic error toast.
 */
package com.fenbezo.mep;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fragment_Power_factor_calculation extends Fragment {
    /**
     * Supplies the blank/zero check used in validateInputs and the roundDouble call, given 2 as
     * its second argument, on each result line of the report.
     */
    CalcUtils inputChecker;
    /**
     * Rebuilt at the start of every validateInputs call and set back to null at its end, so it
     * only holds text while validation runs.
     */
    StringBuffer errorMessage;
    /**
     * Numbers each appended report entry; it is incremented only after a calculation succeeds and
     * reset to 0 by Clear, so entries restart at (1).
     */
    int calculationCount = 0;
    EditText capacityEdit;
    EditText systemVoltageEdit;
    EditText capacitorVoltageEdit;
    EditText cosTheta1Edit;
    EditText cosTheta2Edit;
    EditText stagesEdit;
    /**
     * Used only as a report area: the code calls only append, setText and setVisibility on it.
     */
    EditText resultView;
    Button okButton;
    Button clearButton;
    private View rootView;
    /**
     * Codes 1–6 of the fields to read. It is null until the first OK press, so
     * calculateCapacitance and updateInputStates must only run after the listener assigns it.
     */
    Integer[] selectedFields = null;

    // Enum-constants:
    // 1: capacity
    // 2: system-voltage
    // 3: capacitor-voltage
    // 4: cosTheta1
    // 5: cosTheta2
    // 6: stages

    public Fragment_Power_factor_calculation() {
        // 需要一個空的建構子
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to container itself.
        rootView = inflater.inflate(R.layout.fragment__power_factor_calculation, container, false);
        inputChecker = new CalcUtils();
        capacityEdit = (EditText) rootView.findViewById(R.id.fragment_Power_factor_editText1);
        systemVoltageEdit = (EditText) rootView.findViewById(R.id.fragment_Power_factor_editText2);
        capacitorVoltageEdit = (EditText) rootView.findViewById(R.id.fragment_Power_factor_editText3);
        cosTheta1Edit = (EditText) rootView.findViewById(R.id.fragment_Power_factor_editText4);
        cosTheta2Edit = (EditText) rootView.findViewById(R.id.fragment_Power_factor_editText5);
        stagesEdit = (EditText) rootView.findViewById(R.id.fragment_Power_factor_editText6);
        resultView = (EditText) rootView.findViewById(R.id.fragment_Power_factor_editText7);

        okButton = (Button) rootView.findViewById(R.id.fragment_Power_factor_btnOK);
        clearButton = (Button) rootView.findViewById(R.id.fragment_Power_factor_btnCls);
        // Both buttons share one listener, which tells them apart by view id.
        okButton.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);

        return rootView;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                if (v.getId() == R.id.fragment_Power_factor_btnOK) {
                    //得到所有可能的field
                    selectedFields = new Integer[]{1, 2, 3, 4, 5, 6};
                    // The field set is always all six here, so this call enables every field and
                    // clears none.
                    updateInputStates();
                    // 驗證所有輸入資訊
                    if (validateInputs(selectedFields)) {
                        // Shown as soon as blank/zero validation passes, even if a range check
                        // below then rejects the input and nothing is appended.
                        resultView.setVisibility(View.VISIBLE);
                        // Rejects a power factor above 1 or a target below the current one: 0.8 →
                        // 0.95 passes, while 0.95 → 0.8 shows the power-factor toast. Non-numeric
                        // text makes parseDouble throw here, and the catch below handles it.
                        if (Double.parseDouble(cosTheta1Edit.getText().toString()) > 1 || Double.parseDouble(cosTheta2Edit.getText().toString()) > 1 || (Double.parseDouble(cosTheta1Edit.getText().toString()) > Double.parseDouble(cosTheta2Edit.getText().toString()))) {
                            Toast.makeText(getActivity(), "確認功因參數", Toast.LENGTH_SHORT).show();
                        } else if (Double.parseDouble(systemVoltageEdit.getText().toString()) > Double.parseDouble(capacitorVoltageEdit.getText().toString())) {
                            // Runs only when the power factors passed. For example, 380 → 440
                            // passes, while 440 → 380 shows the voltage toast.
                            Toast.makeText(getActivity(), "確認電壓參數", Toast.LENGTH_SHORT).show();
                        } else if (Double.parseDouble(cosTheta1Edit.getText().toString()) > 1 || Double.parseDouble(cosTheta2Edit.getText().toString()) > 1 || (Double.parseDouble(cosTheta1Edit.getText().toString()) > Double.parseDouble(cosTheta2Edit.getText().toString())) || (Double.parseDouble(systemVoltageEdit.getText().toString()) > Double.parseDouble(capacitorVoltageEdit.getText().toString()))) {

                        } else {
                            // Step 1 with a zero prior result gives the value reported as the
                            // total for the system voltage.
                            double systemCapacitance1 = calculateCapacitance(1, 1, 0);
                            // Step 2 takes the system total as previousResult to give the total
                            // for the capacitor rating, so this call must follow the one above.
                            double capacitorCapacitance1 = calculateCapacitance(1, 2, systemCapacitance1);
                            // Step 3 applied to each total gives the two per-stage lines. Both
                            // calls read the same stages field.
                            double systemCapacitance3 = calculateCapacitance(1, 3, systemCapacitance1);
                            double capacitorCapacitance3 = calculateCapacitance(1, 3, capacitorCapacitance1);
                            // Incremented before appending so the first entry is numbered (1).
                            calculationCount++;
                            resultView.append(
                                    "\n\t(" + calculationCount + ") " +
                                            "計算內容：\n" +
                                            "\t\t容量：" + capacityEdit.getText().toString() + " KW\n" +
                                            "\t\t電壓：" + systemVoltageEdit.getText().toString() + "V  →  " + capacitorVoltageEdit.getText().toString() + " V\n" +
                                            "\t\tCosθ：" + cosTheta1Edit.getText().toString() + "  →  " + cosTheta2Edit.getText().toString() + "\n" +
                                            "\t\t\n" +
                                            "\t\t#選用 " + systemVoltageEdit.getText().toString() + " V ：" + "\n" +
                                            "\t\t\t\t總電容：" + inputChecker.roundDouble(systemCapacitance1, 2) + "   (KVAR)" + "\n" +
                                            "\t\t\t\t" + stagesEdit.getText().toString() + "段數：" + inputChecker.roundDouble(systemCapacitance3, 2) + "   (KVAR)" + "\n" +
                                            "\t\t\n" +
                                            "\t\t#選用 " + capacitorVoltageEdit.getText().toString() + "V ：" + "\n" +
                                            "\t\t\t\t總電容：" + inputChecker.roundDouble(capacitorCapacitance1, 2) + "   (KVAR)" + "\n" +
                                            "\t\t\t\t" + stagesEdit.getText().toString() + "段數：" + inputChecker.roundDouble(capacitorCapacitance3, 2) + "   (KVAR)" + "\n");
                            resultView.append("----------------------------------------------");
                            Toast.makeText(getActivity(), "(" + calculationCount + ") 計算完成", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (v.getId() == R.id.fragment_Power_factor_btnCls) {
                    // Resetting the counter, text and visibility together means the next entry
                    // starts again at (1) in a box that stays hidden until inputs validate.
                    calculationCount = 0;
                    resultView.setText("");
                    resultView.setVisibility(View.INVISIBLE);
                }

            } catch (Exception e) {
                // A NumberFormatException from any parseDouble call, among other exceptions, ends
                // here as one toast instead of crashing the fragment.
                e.printStackTrace();
                Toast.makeText(getActivity(), "#Error：計算出錯", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * i and j pass straight through as calcType and calcStep, and systemCapacitance becomes
     * previousResult. A field whose code is absent from selectedFields stays 0.
     */
    private double calculateCapacitance(int i, int j, double systemCapacitance) {
        double capacity = 0;
        double systemVoltage = 0;
        double capacitorVoltage = 0;
        double cosTheta1 = 0;
        double cosTheta2 = 0;
        double stages = 0;
        //read the values of the selected fields:
        for (int field : selectedFields) {
            // Each listed field is reparsed from its current text on every call, so each of the
            // four calls in the listener reads the text afresh.
            switch (field) {
                case 1:
                    capacity = Double.parseDouble(capacityEdit.getText().toString());
                    break;
                case 2:
                    systemVoltage = Double.parseDouble(systemVoltageEdit.getText().toString());
                    break;
                case 3:
                    capacitorVoltage = Double.parseDouble(capacitorVoltageEdit.getText().toString());
                    break;
                case 4:
                    cosTheta1 = Double.parseDouble(cosTheta1Edit.getText().toString());
                    break;
                case 5:
                    cosTheta2 = Double.parseDouble(cosTheta2Edit.getText().toString());
                    break;
                case 6:
                    stages = Double.parseDouble(stagesEdit.getText().toString());
                    break;
            }
        }
        // Native call; it depends on native-lib having been loaded by the static initializer.
        return getDoublevalue(i, j, systemCapacitance, capacity, systemVoltage, capacitorVoltage, cosTheta1, cosTheta2, stages);
    }

    /**
     * Disables and empties every field whose code is missing from selectedFields, then enables the
     * listed ones.
     */
    private void updateInputStates() {
        //set those not equal to any of the selectedFields to false
        List<Integer> totalList = new ArrayList<>();
        for (int i = 1; i < 7; i++) {
            totalList.add(i);
        }
        // removeAll leaves only the codes absent from selectedFields. With all six selected the
        // list ends up empty and the loop below does nothing.
        totalList.removeAll(Arrays.asList(selectedFields));
        for (int field : totalList) {
            switch (field) {
                case 1:
                    capacityEdit.setEnabled(false);
                    capacityEdit.setText("");
                    break;
                case 2:
                    systemVoltageEdit.setEnabled(false);
                    systemVoltageEdit.setText("");
                    break;
                case 3:
                    capacitorVoltageEdit.setEnabled(false);
                    capacitorVoltageEdit.setText("");
                    break;
                case 4:
                    cosTheta1Edit.setEnabled(false);
                    cosTheta1Edit.setText("");
                    break;
                case 5:
                    cosTheta2Edit.setEnabled(false);
                    cosTheta2Edit.setText("");
                    break;
                case 6:
                    stagesEdit.setEnabled(false);
                    stagesEdit.setText("");
                    break;
            }
        }

        //set selectedFields to TRUE
        for (int field : selectedFields) {
            switch (field) {
                case 1:
                    capacityEdit.setEnabled(true);
                    break;
                case 2:
                    systemVoltageEdit.setEnabled(true);
                    break;
                case 3:
                    capacitorVoltageEdit.setEnabled(true);
                    break;
                case 4:
                    cosTheta1Edit.setEnabled(true);
                    break;
                case 5:
                    cosTheta2Edit.setEnabled(true);
                    break;
                case 6:
                    stagesEdit.setEnabled(true);
                    break;
            }
        }
    }

    /**
     * Checks every listed field without stopping at the first failure, so one toast can name all
     * problems at once.
     */
    private boolean validateInputs(Integer[] selectedFields) {
        //check if any of the selectedFields is blank and report error
        errorMessage = new StringBuffer();
        errorMessage.append("請確認輸入参數\n");
        List returnList = new ArrayList<>();
        boolean finalResult = true;
        boolean tempResult;

        for (int i = 0; i < selectedFields.length; i++) {
            // Only an exactly empty text and the exact text "0" are passed to validateValue as
            // flags. Texts such as "0.0" or "abc" are not flagged here and reach the parsing in
            // the listener.
            switch (selectedFields[i]) {
                case 1:
                    //capacity
                    returnList = inputChecker.validateValue("容量", capacityEdit.getText().toString().equals(""), capacityEdit.getText().toString().equals("0"));
                    // validateValue returns a list whose element 0 is read as the Boolean verdict
                    // and whose element 1 is appended to the message when that verdict is false.
                    tempResult = (Boolean) returnList.get(0);
                    break;
                case 2:
                    //systemVoltage
                    returnList = inputChecker.validateValue("系統電壓", systemVoltageEdit.getText().toString().equals(""), systemVoltageEdit.getText().toString().equals("0"));
                    tempResult = (Boolean) returnList.get(0);
                    break;
                case 3:
                    //capacitorVoltage
                    returnList = inputChecker.validateValue("電容額定", capacitorVoltageEdit.getText().toString().equals(""), capacitorVoltageEdit.getText().toString().equals("0"));
                    tempResult = (Boolean) returnList.get(0);
                    break;
                case 4:
                    //cosTheta1
                    returnList = inputChecker.validateValue("Cosθ1", cosTheta1Edit.getText().toString().equals(""), cosTheta1Edit.getText().toString().equals("0"));
                    tempResult = (Boolean) returnList.get(0);
                    break;
                case 5:
                    //cosTheta2
                    returnList = inputChecker.validateValue("Cosθ2", cosTheta2Edit.getText().toString().equals(""), cosTheta2Edit.getText().toString().equals("0"));
                    tempResult = (Boolean) returnList.get(0);
                    break;
                case 6:
                    //stages
                    returnList = inputChecker.validateValue("段數", stagesEdit.getText().toString().equals(""), stagesEdit.getText().toString().equals("0"));
                    tempResult = (Boolean) returnList.get(0);
                    break;
                default:
                    tempResult = false;
                    break;
            }
            // Once any field fails, finalResult stays false for the rest of the loop.
            if (!tempResult) {
                errorMessage.append(returnList.get(1));
                finalResult = finalResult && tempResult;
            } else {
                finalResult = finalResult && tempResult;
            }
        }
        // The error toast appears only on failure. On success the caller goes straight on to the
        // range checks.
        if (!finalResult) {
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
        }
        // Reset after use because a fresh buffer is built on each call.
        errorMessage = null;

        return finalResult;
    }

    /**
     * A native method that is implemented by the 'native-lib' native library,
     * which is packaged with this application.
     */
    private native double getDoublevalue(int calcType, int calcStep, double previousResult, double capacity, double systemVoltage, double capacitorVoltage, double cosTheta1, double cosTheta2, double stages);

    // Used to load the 'native-lib' library when this class is loaded.
    static {
        // Runs once when the class is loaded. If the library cannot be found, System.loadLibrary
        // throws UnsatisfiedLinkError and the class cannot be initialized.
        System.loadLibrary("native-lib");
    }
}
