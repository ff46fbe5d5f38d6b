/*
 * Abstract base for layers. It adds nothing to EditTool.
 */
package app.drawing.layer;

import app.editor.element.EditTool;

public abstract class Layer extends EditTool {



}
