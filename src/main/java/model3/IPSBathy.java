package model3;

public class IPSBathy {
}
