package rensaza.list;

public class SampleTypeListRenderer {
}
