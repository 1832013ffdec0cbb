package rensaza.userconnect;

public class SbugsSession {
}
