package model3.project;

public interface ProjectObserver {
}
