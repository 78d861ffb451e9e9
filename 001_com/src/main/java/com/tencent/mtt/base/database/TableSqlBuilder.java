package com.tencent.mtt.base.database;

public class TableSqlBuilder {
}
