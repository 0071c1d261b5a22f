/*
 * Stand-in for EMF's ExtendedImageRegistry (bundle org.eclipse.emf.edit.ui), which no registry serves:
 * turns the image objects of EMF's item providers (URLs, URL strings, ImageDescriptors, Images and
 * ComposedImages) into SWT images and JFace image descriptors, caching the images by key.
 */
package org.eclipse.emf.edit.ui.provider;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.edit.provider.ComposedImage;
import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * The registry of the SWT images made from EMF image objects.
 */
public class ExtendedImageRegistry
{
    /**
     * The shared instance.
     */
    public static final ExtendedImageRegistry INSTANCE = new ExtendedImageRegistry();

    /**
     * Returns the shared instance.
     */
    public static ExtendedImageRegistry getInstance()
    {
        return INSTANCE;
    }

    /**
     * The images already made, by the object they were made from.
     */
    protected final Map<Object, Image> table = new HashMap<Object, Image>();

    /**
     * Returns the image for the given image object, or null for null or an object that is no image.
     */
    public Image getImage(Object object)
    {
        if (object == null || object instanceof Image)
        {
            return (Image)object;
        }
        Image result = table.get(object);
        if (result == null)
        {
            ImageDescriptor descriptor = toImageDescriptor(object);
            if (descriptor != null)
            {
                result = descriptor.createImage();
                table.put(object, result);
            }
        }
        return result;
    }

    /**
     * Returns an image descriptor for the given image object, or null for null or an object that is no image.
     */
    public ImageDescriptor getImageDescriptor(Object object)
    {
        if (object == null || object instanceof ImageDescriptor)
        {
            return (ImageDescriptor)object;
        }
        Image image = getImage(object);
        return image != null ? ImageDescriptor.createFromImage(image) : null;
    }

    /**
     * Returns a descriptor that creates the image of the given object, other than an Image.
     */
    protected ImageDescriptor toImageDescriptor(Object object)
    {
        if (object instanceof ImageDescriptor)
        {
            return (ImageDescriptor)object;
        }
        if (object instanceof ComposedImage)
        {
            return new ComposedImageDescriptor((ComposedImage)object);
        }
        if (object instanceof URL)
        {
            return ImageDescriptor.createFromURL((URL)object);
        }
        if (object instanceof String)
        {
            try
            {
                return ImageDescriptor.createFromURL(URI.create((String)object).toURL());
            }
            catch (IllegalArgumentException | MalformedURLException exception)
            {
                return null;
            }
        }
        return null;
    }

    /**
     * Draws the images of a {@link ComposedImage} on top of each other, at the points it gives.
     */
    protected class ComposedImageDescriptor extends CompositeImageDescriptor
    {
        protected final ComposedImage composedImage;

        protected List<CachedImageDataProvider> providers;

        public ComposedImageDescriptor(ComposedImage composedImage)
        {
            this.composedImage = composedImage;
        }

        @Override
        protected Point getSize()
        {
            providers = new ArrayList<CachedImageDataProvider>();
            List<ComposedImage.Size> sizes = new ArrayList<ComposedImage.Size>();
            for (Object object : composedImage.getImages())
            {
                Image image = getImage(object);
                if (image != null)
                {
                    CachedImageDataProvider provider = createCachedImageDataProvider(image);
                    providers.add(provider);
                    ComposedImage.Size size = new ComposedImage.Size();
                    size.width = provider.getWidth();
                    size.height = provider.getHeight();
                    sizes.add(size);
                }
            }
            ComposedImage.Size result = composedImage.getSize(sizes);
            return new Point(result.width, result.height);
        }

        @Override
        protected void drawCompositeImage(int width, int height)
        {
            ComposedImage.Size size = new ComposedImage.Size();
            size.width = width;
            size.height = height;
            Iterator<CachedImageDataProvider> images = providers.iterator();
            for (Iterator<ComposedImage.Point> points = composedImage.getDrawPoints(size).iterator(); points.hasNext() && images.hasNext();)
            {
                ComposedImage.Point point = points.next();
                drawImage(images.next(), point.x, point.y);
            }
        }
    }
}
