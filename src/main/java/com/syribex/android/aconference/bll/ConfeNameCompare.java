package com.syribex.android.aconference.bll;

import com.syribex.android.aconference.entity.EnConferenceContact;

import java.util.Comparator;

class ConfeNameCompare implements Comparator<EnConferenceContact> {

    // 按姓名首字符倒序比较
    @Override
    public int compare(EnConferenceContact person1, EnConferenceContact person2)
    {

        // Compares only the first character, descending; an empty name throws.
        return person2.getName().charAt(0) - person1.getName().charAt(0);


    }
}
