package rensaza.uiutil.audit;

public class JPanelAuditColumn {
}
