/*
 * Provides a one-field text editor that is opened for a result. edit puts the title, hint,
 * starting value, length cap and a caller-chosen result code into a bundle and launches this
 * fragment with request code 18. onCreate reads those arguments back, fills the title and the
 * field, caps input at the given length and puts the cursor at the end. Tapping the confirm view
 * checks the text for two of the titles. It then returns the text under the "result" extra with
 * the stored result code and closes the host activity.
 */
package net.bravivan.yilive.chat.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.utils.ToastUtil;

public class EditGroupInfoFragment extends BaseNotifyFragment {

    private TextView tvInputTitle,tvInputSure;
    private EditText etInputDesc;
    private int resultCode ;

    public static void edit(Fragment fragment,String attr,String hint,String value,int leng,int resultCode){
        Bundle bundle = new Bundle();
        bundle.putString("attr", attr);
        bundle.putString("hint", hint);
        bundle.putString("value", value);
        bundle.putInt("length", leng);
        bundle.putInt("resultCode", resultCode);

        // Request code 18 is fixed for every field and is the code
        // GroupAdChatInfoFragment.onActivityResult matches. The caller tells which field was
        // edited by the result code passed in, not by the request code.
        JumpUtil.jumpForResult(fragment,EditGroupInfoFragment.class.getName(), attr, bundle, 18);
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_group_info_edit);

        tvInputTitle = (TextView) findView(R.id.et_input_name);
        tvInputSure = (TextView) findView(R.id.tv_input_sure);
        etInputDesc = (EditText) findView(R.id.et_input_desc);

        final  String attr = getArguments().getString("attr");//标题
        String  value = getArguments().getString("value");//默认值
        String  hint = getArguments().getString("hint");//提示
        int length = getArguments().getInt("length");//长度
        // The result code is kept in a field because the click listener needs it long after the
        // arguments are read.
        resultCode = getArguments().getInt("resultCode");

        tvInputTitle.setText(attr);
        etInputDesc.setText(value);
        etInputDesc.setHint(hint);
        etInputDesc.setMaxWidth(length);
        // LengthFilter stops typing or pasting past length characters. For example, with the name
        // cap of 10 an eleventh character is dropped.
        etInputDesc.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        // Moves the cursor to the end of the prefilled value, for example offset 4 for a
        // four-character name.
        etInputDesc.setSelection(etInputDesc.length());



        tvInputSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the name and notice titles are checked. Any other title, such as the
                // nickname one, returns whatever is typed, even empty text.
                if(attr.equals("群聊名称")){
                    if(TextUtils.isEmpty(etInputDesc.getText().toString())){
                        ToastUtil.show("请填写群名称");
                        return;
                    }
                    // The empty check uses raw text but this range check uses trimmed text. So a
                    // name of three spaces passes isEmpty, then fails here with trimmed length 0.
                    if(etInputDesc.getText().toString().trim().length()<2||etInputDesc.getText().toString().trim().length()>10){
                        ToastUtil.show("填写群名称(2~10个字)");
                        return;
                    }
                }else  if(attr.equals("群公告")){
                    if(TextUtils.isEmpty(etInputDesc.getText().toString())){
                        ToastUtil.show("请填写群公告");
                        return;
                    }
                }

                Intent intent = new Intent();
                intent.putExtra("result", etInputDesc.getText().toString());
                // The stored result code, not RESULT_OK, tells the caller which field the returned
                // text belongs to.
                getActivity().setResult(resultCode, intent);
                getActivity().finish();
            }
        });
    }
}
