package rensaza.uiutil.audit;

public class AuditUiUtilities {
}
