package com.syribex.android.aconference.bll;

import android.text.TextUtils;

import com.syribex.android.aconference.entity.EnConferenceContact;

import java.util.Comparator;

class ConfeNameCompare implements Comparator<EnConferenceContact> {

    // 按姓名首字符倒序比较
    @Override
    public int compare(EnConferenceContact person1, EnConferenceContact person2)
    {

        // Compares only the first character, descending; an empty or missing name counts as 0 and
        // sorts last.
        String name1 = person1.getName(), name2 = person2.getName();
        return (TextUtils.isEmpty(name2) ? 0 : name2.charAt(0)) - (TextUtils.isEmpty(name1) ? 0 : name1.charAt(0));


    }
}
