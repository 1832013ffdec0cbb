package model3.project;

public class ProjectMember {
}
