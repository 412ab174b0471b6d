/*
 * Form-model screen data: the model, its question list and messages, each created non-null when
 * the holder is constructed.
 */
package br.com.seltebex.tramitacaoprocesso.controller.formulario;

import br.com.seltebex.utils.front.mensagem.EsMensagens;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class ModeloFormulario {

    private ModeloFormularioVO modeloFormulario = new ModeloFormularioVO();

    private List<PerguntaFormularioVO> perguntasFormulario = new ArrayList<>();

    private EsMensagens esMensagens = new EsMensagens();

}
