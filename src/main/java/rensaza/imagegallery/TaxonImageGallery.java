package rensaza.imagegallery;

import com.stratadata.model3.image.ImageLoader;
import com.stratadata.model3.image.ImageRecord;
import com.stratadata.model3.image.ImageRecordService;
import com.stratadata.model3.image.OccurrenceImage;
import com.stratadata.model3.image.TaxonImageService;
import com.stratadata.model3.image.TaxonImageSet;

import java.util.ArrayList;
import java.util.List;

import model3.Sample;
import model3.Smpdtl;
import model3.Taxon;
import model3.TaxonOcc;
import model3.Well;

/**
 * A class that holds the data that is presented in the image
 * gallery print layout
 * This includes mostly image relevant data but also elements that are
 * optionally displayed on/near the image, such as well info
 */
public class TaxonImageGallery {


    /**
     * Kept so that set sizes and image records can be resolved lazily when counts or image lists
     * are requested.
     */
    final ImageRecordService imageRecordService;
    final ImageLoader imageLoader;


    private final List<TaxonImageSet> data;

    private TaxonImageGallery(ImageRecordService imageRecordService, ImageLoader imageLoader) {
        this.imageRecordService = imageRecordService;
        this.imageLoader = imageLoader;
        this.data = new ArrayList<>();
    }

    /**
     * Collects every image set of each taxon, in taxon order. Duplicate taxa add their sets twice.
     */
    public static TaxonImageGallery ImageGalleryForTaxa(List<Taxon> taxa, TaxonImageService taxonImageService,
                                                        ImageRecordService imageRecordService,
                                                        ImageLoader imageLoader) {
        TaxonImageGallery gallery = new TaxonImageGallery(imageRecordService, imageLoader);

        for (Taxon taxon : taxa) {
            gallery.data.addAll(taxonImageService.getImages(taxon.getSpecID()));
        }

        return gallery;
    }

    public static TaxonImageGallery ImageGalleryForAnalyses(List<Smpdtl> smpdtls, TaxonImageService taxonImageService,
                                                            ImageRecordService imageRecordService,
                                                            ImageLoader imageLoader) {
        TaxonImageGallery gallery = new TaxonImageGallery(imageRecordService, imageLoader);

        for (Smpdtl dtl : smpdtls) {
            // Occurrences without an image set have an ID of zero or below and are skipped, so
            // they add nothing to the gallery.
            for (TaxonOcc occ : dtl.getOccurSorted()) {
                if (occ.getImageSetID() <= 0) {
                    continue;
                }
                gallery.data.add(taxonImageService.getTaxonImageSet(occ.getImageSetID()));
            }
        }

        return gallery;

    }

    /**
     * Replaces the image data backing the gallery
     */
    public void setData(List<TaxonImageSet> newData) {
        // Clear and addAll copy the caller's list, so later changes to newData do not affect the
        // gallery.
        this.data.clear();
        this.data.addAll(newData);
    }

    public TaxonImageSet getImageSet(int n) {
        // Index n follows the current data order and throws if n is out of range.
        return data.get(n);
    }

    public List<TaxonImageSet> getData() {
        //Write protect exposed data
        return new ArrayList<>(data);
    }

    public boolean isEmpty() {
        return data.isEmpty();
    }

    public void removeImageSet(TaxonImageSet toRemove) {
        // Only the first equal entry is removed. If the set is not present, nothing happens.
        data.remove(toRemove);
    }

    /**
     * Returns total number of images in the gallery
     * @param allImagesInSet The number of images is affected by this parameter
     * as it either covers all images in all sets or just the first image for each set
     */
    public int getTotalImageCount(boolean allImagesInSet) {
        // Example: three sets holding 4, 1 and 2 images give 7 when true, and 3 when false.
        if(allImagesInSet) {
            return data.stream().
                    mapToInt(imageSet -> imageSet.getSize(imageRecordService))
                    .sum();
        } else {
            return data.size();
        }
    }

    public record GalleryImage(ImageRecord imageRecord, TaxonImageSet imageSet, int imageNo, TaxonOcc occ){}

    /**
     * Returns a list representing the gallery images
     * @param allImagesInSet Indicates how many images of each set should be included
     *                       in the list
     */
    public List<GalleryImage> getGalleryImages(boolean allImagesInSet) {
        List<GalleryImage> galleryImages = new ArrayList<>();
        for (TaxonImageSet imageSet : data) {
            TaxonOcc imageOcc = null;
            // A present analysis ID is taken to mean the set is an OccurrenceImage; any other type
            // with an ID would fail the cast.
            if(imageSet.getAnalysisID().isPresent()) {
                //Occurrence image - find the relevant occurrence element for comments etc
                OccurrenceImage occImage = (OccurrenceImage) imageSet;
                // The occurrence is matched by image set ID. If none matches, imageOcc stays null
                // and the images are added without one.
                imageOcc = occImage.getSmpdtl().getOccurUnsorted().stream()
                        .filter(occ -> occ.getImageSetID() == imageSet.getImageSetID())
                        .findFirst()
                        .orElse(null);
            }
            if(allImagesInSet) {
                // imageNo is the zero-based position within the set, for example 0, 1, 2 for a set
                // of three.
                int imageNo = 0;
                for(var imageRecord : imageSet.getImageRecords(imageRecordService)) {
                    galleryImages.add(new GalleryImage(imageRecord, imageSet, imageNo++, imageOcc));
                }
            } else {
                // In first-image mode every set gives exactly one entry with image number 0, which
                // keeps the list length equal to getTotalImageCount(false).
                galleryImages.add(new GalleryImage(imageSet.getImageRecord(0, imageRecordService), imageSet, 0,imageOcc));
            }
        }

        return galleryImages;

    }

    /**
     * Returns an occurrence image well
     */
    public Well getImageSetWell(TaxonImageSet imageSet) {
        // Sets that are not occurrence images, such as taxon images, return null.
        if(imageSet instanceof OccurrenceImage occImage) {
            return occImage.getWell();
        }
        return null;
    }

    /**
     * Returns an occurrence image sample
     */
    public Sample getImageSetSample(TaxonImageSet imageSet) {
        if(imageSet instanceof OccurrenceImage occImage) {
            return occImage.getSample();
        }
        return null;
    }

    /**
     * Returns an occurrence image analysis
     */
    public Smpdtl getImageSetAnalysis(TaxonImageSet imageSet) {
        if(imageSet instanceof OccurrenceImage occImage) {
            return occImage.getSmpdtl();
        }
        return null;
    }
}
