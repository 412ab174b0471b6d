/*
 * Serves the /editor-doc endpoints that load a document for editing, fetch a process attachment
 * and paginate a PDF. Every handler creates a controller from the inherited sessaoJwt and returns
 * its result. Both GET routes are bare Integer segments under the same prefix, and Spring tells
 * them apart only by segment count. Two segments reach buscarDocumento and three reach
 * buscarAnexoAssinado.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.constantes.NivelPermissao;
import br.com.seltebex.autorizacao.util.interfaces.RequerPermissao;
import br.com.seltebex.tramitacaoprocesso.controller.documento.DocumentoFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.mesavirtual.editordoc.MesaVirtualEditorDocControlador;
import br.com.seltebex.tramitacaoprocesso.controller.mesavirtual.editordoc.PaginarVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.AnexoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.EditorAnexoVO;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/editor-doc")
public class TramitacaoProcessoMesaVirtualEditorDocRest extends TramitacaoProcessoBaseRest {

    public TramitacaoProcessoMesaVirtualEditorDocRest() {
        super(TramitacaoProcessoMesaVirtualEditorDocRest.class.getSimpleName());
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping(value = "/{numero}/{exercicio}")
    public DocumentoFormulario buscarDocumento(@PathVariable("numero") Integer numero,
                                               @PathVariable("exercicio") Integer exercicio) {
        // Number and exercício together select the document, and a non-numeric segment fails
        // Integer binding before this runs.
        return new MesaVirtualEditorDocControlador(sessaoJwt).buscarDocumentoEdicao(numero, exercicio);
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping(value = "/{codigoProcesso}/{exercicioProcesso}/{codigoAnexo}")
    public EditorAnexoVO buscarAnexoAssinado(@PathVariable("codigoProcesso") Integer codigoProcesso,
                                             @PathVariable("exercicioProcesso") Integer exercicioProcesso,
                                             @PathVariable("codigoAnexo") Integer codigoAnexo) {
        // Along with the three codes, the inherited request object is passed to AnexoControlador.
        // This is the only handler here that gives its controller the raw request.
        return new AnexoControlador(sessaoJwt).buscarAnexo(codigoProcesso, exercicioProcesso, codigoAnexo, request);
    }

    /**
     * The empty mapping makes this POST answer on /editor-doc itself. A PaginarVO arrives as JSON,
     * and the controller's PaginarVO is returned.
     */
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @PostMapping()
    public PaginarVO paginar(@RequestBody PaginarVO pdf) {
        return new MesaVirtualEditorDocControlador(sessaoJwt).paginarPdf(pdf);
    }

}
