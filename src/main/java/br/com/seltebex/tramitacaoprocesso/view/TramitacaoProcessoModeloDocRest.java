/*
 * Exposes create, read, update and delete endpoints for modelos de documento under /modelo-doc,
 * plus the list of tags offered for them. Each handler creates a ModeloDocControlador from the
 * inherited sessaoJwt and returns its result unchanged, so nothing is kept between calls. The
 * listing converts the raw sort and filter strings through the shared converters before the
 * controller pages the results. Update is annotated LOGADO_PODE_LER_ALTERAR, while create and
 * delete carry LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.constantes.NivelPermissao;
import br.com.seltebex.autorizacao.util.interfaces.RequerPermissao;
import br.com.seltebex.tramitacaoprocesso.controller.modelo.documento.ModeloDocControlador;
import br.com.seltebex.tramitacaoprocesso.controller.modelo.documento.ModeloDocFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.modelo.documento.ModeloDocFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoFilterConverter;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoSortConverter;
import br.com.seltebex.utils.front.OpcaoParaSelect;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.util.List;
import java.util.UUID;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/modelo-doc")
public class TramitacaoProcessoModeloDocRest extends TramitacaoProcessoBaseRest {


    public TramitacaoProcessoModeloDocRest() {
        super("TramitacaoProcessoModeloDocRest");
    }

    /**
     * skip, take, sort and filter are bound from query parameters of the same name and are null
     * when absent. The filter goes through plain convert, not the operator-aware variant used by
     * the mesa virtual listing.
     */
    @GetMapping
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    public ModeloDocFormularioListagem listar(
            Integer skip,
            Integer take,
            String sort,
            String filter) {
        return new ModeloDocControlador(sessaoJwt).
                carregarTelaListagem(
                        skip, take,
                        TramitacaoProcessoSortConverter.convert(sort),
                        TramitacaoProcessoFilterConverter.convert(filter));
    }

    /**
     * The path variable named id is bound to idModeloDoc, and a value that is not a UUID fails
     * conversion before the controller is called.
     */
    @GetMapping("/{id}")
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    public ModeloDocFormulario buscar(@PathVariable("id") UUID idModeloDoc) {
        return new ModeloDocControlador(sessaoJwt).buscar(idModeloDoc);
    }

    @PostMapping
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
    public EsMensagens cadastrar(@RequestBody ModeloDocFormulario formulario) {
        return new ModeloDocControlador(sessaoJwt).cadastrar(formulario);
    }

    @PutMapping("/{id}")
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR)
    public EsMensagens atualizar(@PathVariable("id") UUID idModeloDoc, @RequestBody ModeloDocFormulario formulario) {
        return new ModeloDocControlador(sessaoJwt).atualizar(idModeloDoc, formulario);
    }

    @DeleteMapping("/{id}")
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
    public EsMensagens excluir(@PathVariable("id") UUID idModeloDoc) {
        return new ModeloDocControlador(sessaoJwt).excluir(idModeloDoc);
    }

    /**
     * Takes no input; the tag options come entirely from the controller.
     */
    @GetMapping("/tags-modelo-documento")
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    public List<OpcaoParaSelect> listarTagsModeloDocumento() {
        return new ModeloDocControlador(sessaoJwt).listarTagsModeloDocumento();
    }

}
