package com.quadatix.android.gatasdkbase.bean;

import com.quadatix.android.gatasdkbase.bean.base.BaseBean;

/** Data type 401: a file uploaded to the server. */
public class FileUploadBean extends BaseBean {
    /**
     * FileSaver sets both: the local file name and the server's name.
     */
    private String fileName, serverFileName;
}
