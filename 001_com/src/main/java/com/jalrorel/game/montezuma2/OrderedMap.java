/*
 * String-keyed map that keeps insertion order: a Hashtable holds the pairs and a Vector holds the
 * keys in order, and every mutator updates both so values() lists in key order. Null keys and
 * values are ignored, and put does not overwrite an existing key.
 */
package com.jalrorel.game.montezuma2;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class OrderedMap
{
    private Hashtable map = new Hashtable();
    
    private Vector keys = new Vector();
    
    public OrderedMap()
    {
    }

    public boolean isEmpty()
    {
        return this.map.isEmpty();
    }

    public Vector values()
    {
        // Walks the key vector, so the result follows key order, including any moveToEnd changes.
        Vector _v = new Vector();
        Enumeration e = this.keys.elements();
        while (e.hasMoreElements())
        {
            _v.addElement(this.map.get(e.nextElement()));
        }
        return _v;
    }

    public boolean containsValue(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        // Hashtable.contains compares values with equals, not identity.
        return this.map.contains(obj);
    }

    /**
     * Returns the key-order positions of every key whose value is this same object, or null when
     * no value is equal; the positions come out in Hashtable enumeration order, so keys a, b, c
     * with a and c mapped to v can give {0, 2} or {2, 0}.
     */
    public int[] indicesOf(Object obj)
    {
        int[] _i = ((int[])null);
        if (!this.map.contains(obj))
        {
            _i = null;
        }
        else
        {
            Vector _names = new Vector();
            Enumeration e = this.map.keys();
            while (e.hasMoreElements())
            {
                String _key = (String)e.nextElement();
                // Matching here uses identity, so a value that is equal but not the same object
                // gives an empty array rather than null.
                if (this.map.get(_key) == obj)
                {
                    _names.addElement(_key);
                }
            }
            Vector _indices = new Vector();
            Enumeration n = _names.elements();
            while (n.hasMoreElements())
            {
                String _name = (String)n.nextElement();
                Enumeration k = this.keys.elements();
                for (int _i1 = 0; k.hasMoreElements(); _i1++)
                {
                    if (((String)k.nextElement()).equals(_name))
                    {
                        _indices.addElement(new Integer(_i1));
                    }
                }
            }
            _i = new int[_indices.size()];
            int _j = 0;
            Enumeration m = _indices.elements();
            while ((m.hasMoreElements()) && (_j < _indices.size()))
            {
                _i[_j] = ((Integer)m.nextElement()).intValue();
                _j++;
            }
        }
        return _i;
    }

    public void put(String key, Object obj)
    {
        if ((key != null) &&
                (obj != null) &&
                (!this.map.containsKey(key)))
        {
            // An existing key leaves both structures unchanged; remove it first to replace its
            // value.
            this.map.put(key, obj);
            this.keys.addElement(key);
        }
    }

    public void insert(String key, Object obj, int index)
    {
        if ((key != null) &&
                (obj != null) &&
                (TextUtils2.inRange(index, 0, this.keys.size() - 1)) &&
                (!this.map.containsKey(key)))
        {
            this.map.put(key, obj);
            this.keys.insertElementAt(key, index);
        }
    }

    public void remove(String key)
    {
        if ((key != null) && (this.map.containsKey(key)))
        {
            this.map.remove(key);
            this.keys.removeElement(key);
        }
    }

    public Object get(String key)
    {
        if (key != null)
        {
            return this.map.get(key);
        }
        return null;
    }

    public void moveToEnd(String key)
    {
        if ((key != null) && (this.map.containsKey(key)))
        {
            // Only the order changes; the value stays in the table.
            this.keys.removeElement(key);
            this.keys.addElement(key);
        }
    }
}
