/*
 * Carries one requester's data between a process-opening form and ProcessoRequerenteModel, with
 * Lombok generating accessors, equals, hashCode and toString. The two-argument constructor fills
 * it from a stored process and requester. popularProcessoRequerenteModelAtravesDoFormulario writes
 * it back into a model. The limparCampos methods blank the fields a given kind of request does not
 * use. Because population copies every field as it stands, clearing first makes those fields reach
 * the model as null, or false for sigilo.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.abertura;

import br.com.seltebex.tramitacaoprocesso.model.comum.EstadoBrasil;
import br.com.seltebex.tramitacaoprocesso.model.comum.cidadeibge.CidadeIbgeModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.TipoPessoa;
import br.com.seltebex.tramitacaoprocesso.model.processo.NivelUrgencia;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteModel;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.sql.Timestamp;
import java.util.List;
import java.util.UUID;

@Data
@NoArgsConstructor
public class DadosRequerenteVO {

    private UUID idLocalRequisicao;
    private Boolean sigiloRequerente;
    private TipoPessoa tipoPessoa;
    private String cpfCnpj;
    private String nome;
    private String nomeFantasia;
    private String cep;
    private String endereco;
    private String numero;
    private String complemento;
    private String bairro;
    private EstadoBrasil uf;
    private Integer cidade;
    private String rg;
    private Timestamp dataNascimento;
    private String telefone;
    private String celular;
    private String email;
    private String site;
    private String inscricaoEstadual;
    private String inscricaoMunicipal;
    private Integer horasSolicitadas;

    /**
     * Neither the constructor nor the populate method reads or fills this list or nivelUrgencia;
     * they change only through the generated accessors.
     */
    private List<DadosRequerenteVO> requerentesAdicionais;
    private NivelUrgencia nivelUrgencia;

    /**
     * The two branches are exclusive. With a requisition location, only its id is copied and every
     * requester field stays null. Otherwise the requester fields are copied and idLocalRequisicao
     * stays null. requerente is dereferenced only in the else branch.
     */
    public DadosRequerenteVO(final ProcessoModel processo, final ProcessoRequerenteModel requerente) {
        if (processo.getLocalRequisicao() != null) {
            this.idLocalRequisicao = processo.getLocalRequisicao().getIdLocalTramitacao();
        } else {
            this.sigiloRequerente = requerente.getSigilo();
            this.tipoPessoa = requerente.getTipoPessoa();
            this.cpfCnpj = requerente.getCpfCnpj();
            this.nome = requerente.getNome();
            this.nomeFantasia = requerente.getNomeFantasia();
            this.cep = requerente.getCep();
            this.endereco = requerente.getEndereco();
            this.numero = requerente.getNumero();
            this.complemento = requerente.getComplemento();
            this.bairro = requerente.getBairro();
            this.uf = requerente.getUf();
            if (requerente.getCidade() != null) {
                // Only the city's IBGE code is kept. The populate method later rebuilds a
                // CidadeIbgeModel from that code alone.
                this.cidade = requerente.getCidade().getCodigoIbge();
            }
            this.rg = requerente.getRg();
            this.dataNascimento = requerente.getDataNascimento();
            this.telefone = requerente.getTelefone();
            this.celular = requerente.getCelular();
            this.email = requerente.getEmail();
            this.site = requerente.getSite();
            this.inscricaoEstadual = requerente.getInscricaoEstadual();
            this.inscricaoMunicipal = requerente.getInscricaoMunicipal();
            this.horasSolicitadas = requerente.getHorasSolicitadas();
        }
    }

    /**
     * Mutates and returns the model passed in. Each requester field is overwritten, so an empty
     * form value replaces a previous model value with null. idLocalRequisicao,
     * requerentesAdicionais and nivelUrgencia are not written.
     */
    public ProcessoRequerenteModel popularProcessoRequerenteModelAtravesDoFormulario(final ProcessoRequerenteModel requerente) {
        // A missing sigilo flag is stored as false, so this setter never receives null.
        requerente.setSigilo(sigiloRequerente != null ? sigiloRequerente : false);
        // The form's person type is set first and can be overridden by the document length below.
        // For example, JURIDICA with an 11-character document ends as FISICA.
        requerente.setTipoPessoa(tipoPessoa);

        // 11 digits means CPF (individual), 14 digits means CNPJ (company); any other length is discarded
        if (cpfCnpj != null && !cpfCnpj.isBlank()) {
            // Length is measured after trimming, so surrounding spaces do not change the result. A
            // null or blank cpfCnpj skips this block, leaving the model's existing document
            // untouched.
            requerente.setCpfCnpj(cpfCnpj.trim());
            if (cpfCnpj.trim().length() == TipoPessoa.TAMANHO_DOC_PF) {
                requerente.setTipoPessoa(TipoPessoa.FISICA);
            } else if (cpfCnpj.trim().length() == TipoPessoa.TAMANHO_DOC_PJ) {
                requerente.setTipoPessoa(TipoPessoa.JURIDICA);
            } else {
                // Only the document is dropped here; the person type stays as the form sent it.
                requerente.setCpfCnpj(null);
            }
        }

        // Text fields in this group are trimmed, and blank input becomes null, so "   " is stored
        // as null rather than as spaces.
        if (nome != null && !nome.isBlank()) {
            requerente.setNome(nome.trim());
        } else {
            requerente.setNome(null);
        }

        if (nomeFantasia != null && !nomeFantasia.isBlank()) {
            requerente.setNomeFantasia(nomeFantasia.trim());
        } else {
            requerente.setNomeFantasia(null);
        }

        if (cep != null && !cep.isBlank()) {
            requerente.setCep(cep.trim());
        } else {
            requerente.setCep(null);
        }

        if (endereco != null && !endereco.isBlank()) {
            requerente.setEndereco(endereco.trim());
        } else {
            requerente.setEndereco(null);
        }

        if (numero != null && !numero.isBlank()) {
            requerente.setNumero(numero.trim());
        } else {
            requerente.setNumero(null);
        }

        if (complemento != null && !complemento.isBlank()) {
            requerente.setComplemento(complemento.trim());
        } else {
            requerente.setComplemento(null);
        }

        if (bairro != null && !bairro.isBlank()) {
            requerente.setBairro(bairro.trim());
        } else {
            requerente.setBairro(null);
        }

        requerente.setUf(uf);

        if (this.cidade != null) {
            // The new city object carries only the IBGE code. Its other attributes keep their
            // defaults.
            CidadeIbgeModel cidade = new CidadeIbgeModel();
            cidade.setCodigoIbge(this.cidade);
            requerente.setCidade(cidade);
        } else {
            requerente.setCidade(null);
        }

        // From here on, non-blank strings are stored untrimmed, unlike the fields above. " 123 "
        // keeps its spaces, while blank still becomes null.
        if (rg != null && !rg.isBlank()) {
            requerente.setRg(rg);
        } else {
            requerente.setRg(null);
        }

        // Both branches give the same result as copying dataNascimento directly; the same holds
        // for horasSolicitadas below.
        if (dataNascimento != null) {
            requerente.setDataNascimento(dataNascimento);
        } else {
            requerente.setDataNascimento(null);
        }

        if (telefone != null && !telefone.isBlank()) {
            requerente.setTelefone(telefone);
        } else {
            requerente.setTelefone(null);
        }

        if (celular != null && !celular.isBlank()) {
            requerente.setCelular(celular);
        } else {
            requerente.setCelular(null);
        }

        if (email != null && !email.isBlank()) {
            requerente.setEmail(email);
        } else {
            requerente.setEmail(null);
        }

        if (site != null && !site.isBlank()) {
            requerente.setSite(site);
        } else {
            requerente.setSite(null);
        }

        if (inscricaoEstadual != null && !inscricaoEstadual.isBlank()) {
            requerente.setInscricaoEstadual(inscricaoEstadual);
        } else {
            requerente.setInscricaoEstadual(null);
        }

        if (inscricaoMunicipal != null && !inscricaoMunicipal.isBlank()) {
            requerente.setInscricaoMunicipal(inscricaoMunicipal);
        } else {
            requerente.setInscricaoMunicipal(null);
        }

        if (horasSolicitadas != null) {
            requerente.setHorasSolicitadas(horasSolicitadas);
        } else {
            requerente.setHorasSolicitadas(null);
        }

        return requerente;
    }

    /**
     * Keeps the requisition location, sigilo, document, name, address and contact fields, and
     * clears person type, personal and registration extras and requested hours.
     */
    public void limparCamposNaoUtilizadosDocumentoInternoGeral() {
        this.tipoPessoa = null;
        this.nomeFantasia = null;
        this.rg = null;
        this.dataNascimento = null;
        this.site = null;
        this.inscricaoEstadual = null;
        this.inscricaoMunicipal = null;
        this.horasSolicitadas = null;
    }

    /**
     * Keeps all personal, address and contact data and requested hours. Sigilo is forced to false
     * rather than null.
     */
    public void limparCamposNaoUtilizadosGeralComAtualizacaoCadastral() {
        this.idLocalRequisicao = null;
        this.sigiloRequerente = false;
        this.horasSolicitadas = null;
    }

    /**
     * Like the internal-document variant, but requested hours and the requisition location are
     * kept and sigilo is forced to false.
     */
    public void limparCamposNaoUtilizadosServicoSolicitacaoHoras() {
        this.sigiloRequerente = false;
        this.tipoPessoa = null;
        this.nomeFantasia = null;
        this.rg = null;
        this.dataNascimento = null;
        this.site = null;
        this.inscricaoEstadual = null;
        this.inscricaoMunicipal = null;
    }

    /**
     * Leaves only nome, celular and email, plus the additional-requesters list and urgency level.
     * Every other field becomes null, and sigilo becomes false.
     */
    public void limparCamposNaoUtilizadosAnonimo() {
        this.idLocalRequisicao = null;
        this.sigiloRequerente = false;
        this.tipoPessoa = null;
        this.cpfCnpj = null;
        this.nomeFantasia = null;
        this.cep = null;
        this.endereco = null;
        this.numero = null;
        this.complemento = null;
        this.bairro = null;
        this.uf = null;
        this.cidade = null;
        this.rg = null;
        this.dataNascimento = null;
        this.telefone = null;
        this.site = null;
        this.inscricaoEstadual = null;
        this.inscricaoMunicipal = null;
        this.horasSolicitadas = null;
    }

}
