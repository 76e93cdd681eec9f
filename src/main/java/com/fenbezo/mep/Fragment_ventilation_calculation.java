/*
 * Computes a room's ventilation air flow from entered dimensions and an air-change rate, in one of
 * two input modes chosen by a radio group. Choosing a mode fills selectedParams with the indices
 * of the fields that mode needs, and updateInputStates enables those fields while disabling and
 * clearing the rest. On confirm, validateInputs checks each selected field through CalcUtils, and
 * computeVentilation parses the selected fields and hands them to a native routine. The rounded
 * result is then appended as a numbered record to a shared output box. The clear button resets the
 * counter and empties and hides that box.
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
import java.util.List;

public class Fragment_ventilation_calculation extends Fragment {

    static {
        // Loads native-lib when the class is first initialized, so getDoublevalue is bound before
        // any calculation runs; if the library cannot be loaded, the class fails to initialize.
        System.loadLibrary("native-lib");
    }

    /**
     * Output box that gathers one appended record per successful calculation; the clear button
     * empties and hides it.
     */
    EditText outputView;
    EditText editWidth;
    EditText editLength;
    EditText editHeight;
    EditText editArea;
    EditText editAirChanges;
    RadioGroup modeGroup;
    RadioButton modeLengthButton;
    RadioButton modeAreaButton;
    Button confirmButton;
    Button clearButton;
    private View rootView;
    /**
     * Number of records appended since the last clear. It is incremented only after the native
     * call returns, so a calculation that throws does not use up a number.
     */
    int calcCount = 0;
    // Enabled inputs: 1 width, 2 length, 3 area, 4 height, 5 air changes
    Integer[] selectedParams = null;
    /**
     * Built fresh at the start of each validateInputs call and set back to null at its end, so it
     * holds text only during validation.
     */
    StringBuffer errorMessage;
    /**
     * Created in onCreateView; it validates single fields and rounds results, so nothing that uses
     * it may run before the view is built.
     */
    CalcUtils helper;
    /**
     * Implemented in native-lib. This fragment passes the mode first (1 for width/length, 2 for
     * area) and always 0 as the second argument, then the five inputs, with every field the mode
     * does not use left at 0.0.
     */
    private native double getDoublevalue(int value,
                                         int funcVal,
                                         double width,
                                         double length,
                                         double area,
                                         double height,
                                         double airChanges);

    /**
     * Parses only the fields listed in selectedParams and leaves the others at 0.0; in area mode
     * {3, 4, 5}, width and length reach the native call as 0.0. Double.parseDouble throws
     * NumberFormatException for text it cannot read, such as a lone ".", and the click listener's
     * handler catches that, not this method.
     */
    private double computeVentilation(int mode,int i) {
        double width, length, area, height, airChanges;
        width = length = area = height = airChanges = 0.0;
        for (int index : selectedParams) {
            switch (index) {
                case 1:
                    width = Double.parseDouble(editWidth.getText().toString());
                    break;
                case 2:
                    length = Double.parseDouble(editLength.getText().toString());
                    break;
                case 3:
                    area = Double.parseDouble(editArea.getText().toString());
                    break;
                case 4:
                    height = Double.parseDouble(editHeight.getText().toString());
                    break;
                case 5:
                    airChanges = Double.parseDouble(editAirChanges.getText().toString());
                    break;
            }
        }

        return getDoublevalue(mode,i,width,length,area,height,airChanges);
    }
    /**
     * Maps the checked mode to the input indices it needs: width/length mode uses width, length,
     * height and air changes, and area mode uses area, height and air changes. Any other id leaves
     * selectedParams unchanged.
     */
    private RadioGroup.OnCheckedChangeListener modeChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (modeGroup.getCheckedRadioButtonId()) {
                case R.id.fragment_ventilation_calculation_rgroup1:
                    selectedParams = new Integer[]{1, 2, 4, 5};
                    break;
                case R.id.fragment_ventilation_calculation_rgroup2:
                    selectedParams = new Integer[]{3, 4, 5};
                    break;
            }

            updateInputStates();
        }
    };

    /**
     * Requires selectedParams to be set. It builds the list 1 to 5 and removes the selected
     * indices; the remaining fields are disabled and emptied, and the selected fields are enabled.
     * Switching to area mode leaves {1, 2}, so width and length are cleared, while height and air
     * changes keep their text across the switch.
     */
    private void updateInputStates() {
        List<Integer> inputIndices = new ArrayList<>();
        for (int i = 1; i < 6; i++) {
            inputIndices.add(i);
        }
        // This removes values because Arrays.asList wraps the Integer[] as a List<Integer> whose
        // boxed values compare equal to the list's entries; a primitive int[] would become a
        // one-element list and remove nothing.
        inputIndices.removeAll(Arrays.asList(selectedParams));
        for (int index : inputIndices) {
            switch (index) {
                case 1:
                    editWidth.setEnabled(false);
                    editWidth.setText("");
                    break;
                case 2:
                    editLength.setEnabled(false);
                    editLength.setText("");
                    break;
                case 3:
                    editArea.setEnabled(false);
                    editArea.setText("");
                    break;
                case 4:
                    editHeight.setEnabled(false);
                    editHeight.setText("");
                    break;
                case 5:
                    editAirChanges.setEnabled(false);
                    editAirChanges.setText("");
                    break;
            }
        }
        for (int selectedParam : selectedParams)
            switch (selectedParam) {
                case 1:
                    editWidth.setEnabled(true);
                    break;
                case 2:
                    editLength.setEnabled(true);
                    break;
                case 3:
                    editArea.setEnabled(true);
                    break;
                case 4:
                    editHeight.setEnabled(true);
                    break;
                case 5:
                    editAirChanges.setEnabled(true);
                    break;
            }
    }

    /**
     * Checks every listed field instead of stopping at the first failure, so one toast can report
     * all problems together. For each field, helper.validateValue gets the label and two flags:
     * the text is empty, and the text is exactly "0". Text such as "0.0" or "00" sets neither
     * flag. The reply is read as a Boolean at index 0 and, when false, as message text at index 1,
     * which is appended after the header line.
     */
    private boolean validateInputs(Integer[] indices) {
        errorMessage = new StringBuffer();
        errorMessage.append("請確認輸入參數\n");
        List<Object> twoParameters = new ArrayList<>();
        boolean allValid = true;
        boolean isValid;
        for (int i = 0; i < indices.length; i++) {
            isValid = false;
            switch (indices[i]) {
                case 1:
                    twoParameters = helper.validateValue(
                            "寬度",
                            (editWidth.getText().toString().equals("") ? true : false),
                            (editWidth.getText().toString().equals("0") ? true : false));
                    isValid = (boolean) twoParameters.get(0);
                    break;
                case 2:

                    twoParameters = helper.validateValue(
                            "長度",
                            (editLength.getText().toString().equals("") ? true : false),
                            (editLength.getText().toString().equals("0") ? true : false));
                    isValid = (boolean) twoParameters.get(0);
                    break;
                case 3:

                    twoParameters = helper.validateValue(
                            "面積",
                            (editArea.getText().toString().equals("") ? true : false),
                            (editArea.getText().toString().equals("0") ? true : false));
                    isValid = (boolean) twoParameters.get(0);
                    break;
                case 4:

                    twoParameters = helper.validateValue(
                            "高度",
                            (editHeight.getText().toString().equals("") ? true : false),
                            (editHeight.getText().toString().equals("0") ? true : false));
                    isValid = (boolean) twoParameters.get(0);
                    break;
                case 5:

                    twoParameters = helper.validateValue(
                            "換氣數",
                            (editAirChanges.getText().toString().equals("") ? true : false),
                            (editAirChanges.getText().toString().equals("0") ? true : false));
                    isValid = (boolean) twoParameters.get(0);
                    break;
            }
            if (!isValid)
                errorMessage.append(twoParameters.get(1));
            // Once false, allValid stays false, while the loop still goes on to collect the
            // messages for later fields.
            allValid &= isValid;

        }

        // A toast appears only on failure; on success the caller shows its own completion notice.
        if (!allValid) Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
        errorMessage = null;
        return allValid;
    }

    /**
     * Handles both buttons by view id. On confirm, the checked mode picks the native mode number
     * and the record layout, and nothing is appended unless validation passes. Any exception from
     * parsing or the native call goes to the catch below, which logs it and shows an error toast
     * without appending a record or changing calcCount.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            try {
                if (id == R.id.fragment_ventilation_calculation_btnOK) {
                    switch (modeGroup.getCheckedRadioButtonId()) {
                        case R.id.fragment_ventilation_calculation_rgroup1:
                            if (validateInputs(selectedParams)) {
                                outputView.setVisibility(View.VISIBLE);
                                double flow = computeVentilation(1,0);
                                calcCount++;
                                // The record echoes the raw text of each input rather than the
                                // parsed value, so "4.50" appears as typed; only the flow is
                                // rounded, to 2 decimals.
                                outputView.append(
                                        "\n\t(" + calcCount + ") 計算內容：" +
                                                "\n\t\t#選用 長寬計算" +
                                                "\n\t\tX：" + editWidth.getText().toString() + " M " + " ,  Y：" + editLength.getText().toString() + " M " + " ,  H：" + editHeight.getText().toString() + " M" +
                                                "\n\t\t換氣數：" + editAirChanges.getText().toString() + " 次/H" +
                                                "\n\t\t" +
                                                "\n\t\t風量：" + helper.roundDouble(flow, 2) + "   (CMH)" +
                                                "\n");
                                outputView.append("----------------------------------------------");
                                Toast.makeText(getActivity(), "(" + calcCount + ") 計算完成", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case R.id.fragment_ventilation_calculation_rgroup2:
                            if (validateInputs(selectedParams)) {
                                outputView.setVisibility(View.VISIBLE);
                                double flow = computeVentilation(2,0);
                                calcCount++;
                                outputView.append(
                                        "\n\t(" + calcCount + ") 計算內容：" +
                                                "\n\t\t#選用 面積計算" +
                                                "\n\t\tA：" + editArea.getText().toString() + " M2" +
                                                "\n\t\t換氣數：" + editAirChanges.getText().toString() + " 次/H" +
                                                "\n\t\t" +
                                                "\n\t\t風量：" + helper.roundDouble(flow, 2) + "   (CMH)" +
                                                "\n");
                                outputView.append("----------------------------------------------");
                                Toast.makeText(getActivity(), "(" + calcCount + ") 計算完成", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        // Reached when neither mode button is checked.
                        default:
                            Toast.makeText(getActivity(), "請選擇参數", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
                else if (id == R.id.fragment_ventilation_calculation_btnCls) {
                    // Numbering restarts at 1 for the next record, and the box stays hidden until
                    // the next successful calculation makes it visible.
                    calcCount = 0;
                    outputView.setText("");
                    outputView.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "#Error：計算出錯", Toast.LENGTH_LONG).show();
            }
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView =
                inflater.inflate(R.layout.fragment_ventilation_calculation,
                        container,
                        false);

        helper = new CalcUtils();
        editWidth = rootView.findViewById(R.id.fragment_ventilation_calculation_editText1);
        editLength = rootView.findViewById(R.id.fragment_ventilation_calculation_editText2);
        editArea = rootView.findViewById(R.id.fragment_ventilation_calculation_editText3);
        editHeight = rootView.findViewById(R.id.fragment_ventilation_calculation_editText4);
        editAirChanges = rootView.findViewById(R.id.fragment_ventilation_calculation_editText5);
        outputView = rootView.findViewById(R.id.fragment_ventilation_calculation_editText6);
        modeGroup = rootView.findViewById(R.id.fragment_ventilation_calculation_rgroup0);
        modeLengthButton = rootView.findViewById(R.id.fragment_ventilation_calculation_rgroup1);
        modeAreaButton = rootView.findViewById(R.id.fragment_ventilation_calculation_rgroup2);
        // The listener is registered before setChecked so the change made by setChecked reaches
        // it, filling selectedParams and setting field states. With the order reversed,
        // selectedParams would stay null and the first confirm would end in the error toast.
        modeGroup.setOnCheckedChangeListener(modeChangeListener);
        modeLengthButton.setChecked(true);
        confirmButton = rootView.findViewById(R.id.fragment_ventilation_calculation_btnOK);
        clearButton = rootView.findViewById(R.id.fragment_ventilation_calculation_btnCls);

        // Both buttons share one listener, which branches on the view id.
        confirmButton.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);

        return rootView;
    }
}
