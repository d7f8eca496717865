package com.solmevo.r01l.gip.list;

import java.io.Serializable;

/**
 * Object that represents a cell of a list
 *
 */
public class R01LListElement implements Serializable {

    /**
     * Serial version id
     * 
     */
    private static final long serialVersionUID = 7568210885645431398L;
    /**
     * Element code in list
     */
    private String _code;

    /**
     * Element data in list
     */
    private Object _data;

    /**
     * Constructor
     * 
     * @param newCodigo Code
     * @param newData Data
     */
    public R01LListElement(String newCodigo, Object newData) throws IllegalArgumentException {
        // An element needs a non-empty code and non-null data; the setters apply the same checks,
        // so these rules hold after construction.
        if ((newCodigo == null) || (newCodigo.length() == 0) || (newData == null)) {
            throw new IllegalArgumentException("El c\u00f3digo o la descripci\u00f3n no pueden ser nulos");
        }
        this._code = newCodigo;
        this._data = newData;
    }

    /**
     * Get _code
     * 
     * @return <b>_code</b>
     */
    public String getCode() {
        return _code;
    }

    /**
     * Get _data
     * 
     * @return <b>_data</b>
     */
    public Object getData() {
        return _data;
    }

    /**
     * Set
     * 
     * @param newCode
     *            <b>_code</b>
     */
    public void setCode(String newCode) throws IllegalArgumentException {
        // An empty code is rejected as well as a null one.
        if ((newCode == null) || (newCode.length() == 0)) {
            throw new IllegalArgumentException("El c\u00f3digo no puede ser nulo");
        }
        this._code = newCode;
    }

    /**
     * Set
     * 
     * @param newData
     *            <b>_data</b>
     */
    public void setData(Object newData) throws IllegalArgumentException {
        // Null data is refused here too, matching the constructor.
        if (newData == null) {
            throw new IllegalArgumentException("Los datos no pueden ser nulos");
        }
        this._data = newData;
    }

    /**
     * String representation
     */
    @Override
    public String toString() {
        String retorno = "";
        if ((_code != null) && (_data != null) && (_data.toString() != null)) {
            // Code and data are joined with no separator, so code "01" and data "Bilbao" give
            // "01Bilbao".
            retorno = new StringBuffer().append(_code).append(_data.toString()).toString();
        }
        else {
            retorno = _data.toString();
        }
        return retorno;
    }

}
