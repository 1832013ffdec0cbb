package rensaza.uiutil.audit;

public class JPanelAuditLine {
}
