package com.hikvision.hatomplayer.core;

public interface HeaderParams {
    /**
     * Keys looked up in the params map given to setDataSource and setTalkSource.
     */
    String TOKEN = "token";
    String START_TIME = "startTime";
    String END_TIME = "endTime";
    String RECORD_TYPE = "recordType";
}
