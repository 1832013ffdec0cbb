package rensaza;

/**
 * Plain counter holder; both counts start at zero.
 */
class HierReassign
{

    int nNotMatchingScheme;  // count of taxa in hierarchy but not in scheme
    int nMatchingScheme;     // count of taxa in hierarchy and in scheme
}
