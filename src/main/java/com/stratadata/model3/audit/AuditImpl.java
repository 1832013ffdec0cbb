package com.stratadata.model3.audit;

public class AuditImpl {
}
